/*
 * Renders a repeater item's body in the ITEM state, either directly or by choosing among nested
 * choices. With nested Choice and ChoiceMethod tags the body runs twice per item. The CHOOSE pass
 * registers choice values and sets a choice value, and the RENDER pass lets shouldRender admit
 * only the matching or default choice. Content that is kept is appended to the repeater's shared
 * buffer.
 */
package com.bea.wlw.netui.tags.databinding.repeater;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.tags.databinding.repeater.choice.Choice;
import com.bea.wlw.netui.tags.databinding.repeater.choice.ChoiceMethod;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

public class RepeaterItem extends RepeaterComponent
{
	private static final Debug debug = Debug.getInstance(RepeaterItem.class);
	public String getTagName() { return "RepeaterItem"; }

	/**
	 * Set at registration and never cleared by renderStartTag. Once set, they stay true until
	 * release.
	 */
	private boolean haveChoice     = false;
	private boolean haveChoiceMethod = false;
	private boolean renderedItem = false;

	public static final int CHOOSE = 1;
	public static final int RENDER = 2;

	private Object selected = null;
	private Object choiceValue = null;
	private List choices = null;

    /**
     * This item's own pass state, CHOOSE or RENDER. It is separate from the repeater state passed
     * into renderStartTag, which shadows its name there.
     */
    private int renderState = CHOOSE;

    public Object getChoiceValue() { return choiceValue; }
	public void setChoiceValue(Object value)
	{
	    if(debug.ON) debug.out("choiceValue: " + value);
	    this.choiceValue = value;
	}

	public void setRenderedItem(boolean rendered) { renderedItem = rendered; }
	public boolean	hasRenderedItem() { return renderedItem; }

	/**
	 * Counts ChoiceMethod registrations within one item, and more than one is an error.
	 * doAfterBody resets it after validation, so the next pass counts again.
	 */
	private int choiceMethodCount = 0;

    public int getRenderState() { return renderState; }

    private boolean stopRendering = false;

	public void registerChildTag(AbstractBaseTag tag)
	{
		if(tag instanceof ChoiceMethod) {
			choiceMethodCount++;
			haveChoiceMethod = true;
		}
		else if(tag instanceof Choice)
		{
			haveChoice = true;
			if(choices == null) choices = new ArrayList();
			Choice choice = (Choice)tag;

			if(debug.ON) debug.out("adding choice: " + choice.toString());

			// since it makes no sense to add null as a choice, don't
			if(choice.getActualValue() != null)
				choices.add(choice.getActualValue());
		}
	}

	/**
	 * A choice matches when selected.equals(value). With selected 5, a value of 5 matches and a
	 * value of 6 does not.
	 */
	public boolean shouldRender(Object value, boolean defaultItem)
	{
		if(debug.ON) debug.out("shouldRender value: " + value +
		                       " defaultItem: " + defaultItem +
                               " selected: " + selected);

		if(debug.ON) debug.out("selected type: " + (selected  != null ? selected.getClass().getName() : "null") + " value=" + selected );
		if(debug.ON) debug.out("value type: " + (value != null ? value.getClass().getName(): "null") + " value=" + value);
		
		// with no selected choice, only the default item renders
		if(selected == null && defaultItem)
		    return true;
		if(selected != null && selected.equals(value))
		    return true;

		return false;
	}

    public int renderStartTag(int renderState)
    {
        // Each item chooses afresh, from the choices that register during its own passes.
        this.renderState = CHOOSE;
        choices = null;
        stopRendering = false;
        // Only the repeater's ITEM state evaluates the body; every other state skips it.
        return (renderState == Repeater.ITEM) ? EVAL_BODY_BUFFERED : SKIP_BODY;
    }


	public int doAfterBody() throws JspException
	{
	    // choice and choice method tags must be used together
		if((haveChoiceMethod && !haveChoice) ||
		   (!haveChoiceMethod && haveChoice))
		{
			String msg = Bundle.getErrorString("Tags_RepeaterItem_invalidChoiceTags", null);
			msg = registerTagError(msg);
			// A null message means the error was recorded rather than thrown. It is reported, and
			// the raw body is still kept.
			if(msg == null)
	        {
	        	reportErrors();
	        	// well, at least write out something
	        	getRepeater().addContent(bodyContent.getString());
	        	return SKIP_BODY;
	        }
	        else
	            throw new JspException(msg);
		}
		// too many choice methods
		else if(haveChoiceMethod && choiceMethodCount > 1)
		{
			String msg = Bundle.getErrorString("Tags_RepeaterItem_invalidChoiceMethod");
			msg = registerTagError(msg);
			if(msg == null)
	        {
	        	reportErrors();

	        	// well, at least write out something
	        	getRepeater().addContent(bodyContent.getString());
	        	return SKIP_BODY;
	        }
	        else
	            throw new JspException(msg);
		}

		choiceMethodCount = 0;

		//
		// no choice, just render
		//
		if(!haveChoice)
		{
		    // Without choices one pass is enough, and the body is copied as it stands.
		    if(bodyContent != null)
			    getRepeater().addContent(bodyContent.getString());
			return SKIP_BODY;
		}
		else if(renderState == CHOOSE)
		{
		    // The chosen value comes from this item's own registrations. A value with no matching
		    // Choice leaves selected null, so shouldRender then accepts only a default item.
		    selected = choose(choiceValue);

		    if(debug.ON) debug.out("selected choice: " + selected);

			renderState = RENDER;

			// we are to halt rendering here
			if(stopRendering)
			{
	        	// well, at least write out something
                if(getContent() != null) getRepeater().addContent(getContent());

			    return SKIP_BODY;
			}
			else
			    return EVAL_BODY_BUFFERED;
		}
		else
		{
		    if(debug.ON) debug.out("repeater: " + getRepeater() + " contentBuffer: " + getContent());
            // The RENDER pass ends the item: its kept content goes to the repeater, and the body
            // stops.
            if(getContent() != null) getRepeater().addContent(getContent());

        	return SKIP_BODY;
		}
	}

	public void release()
	{
		super.release();
		haveChoice     = false;
		haveChoiceMethod = false;
		renderedItem = false;
		choiceValue  = null;
		selected = null;
		choices = null;
		renderState = CHOOSE;
		stopRendering = false;
	}

	public void stopRendering()
	{
	    stopRendering = true;
	}

	/**
	 * Returns the first registered choice equal to the given value, giving the list's own element
	 * rather than the argument. With no choices, or no match, it returns null.
	 */
	private Object choose(Object choice)
	{
		if(choices == null)	return null;

		for(int i = 0; i < choices.size(); i++)
		{
            if(choices.get(i).equals(choice))
                return choices.get(i);
		}

		return null;
	}
}
