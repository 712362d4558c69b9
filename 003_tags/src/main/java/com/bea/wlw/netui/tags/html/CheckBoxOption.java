package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.util.ResponseUtils;

/**
 * <code>CheckBoxOption</code> is a tag that represents a single check box option
 * in a <code>CheckBoxGroup</code>.
 *
 * @netui:tag name="checkBoxOption"
 *            description="checkbox option."
 *            body-content="JSP"
 */
public class CheckBoxOption extends AbstractBaseTag
{
    /**
     * Set in doStartTag only when the enclosing tag is a CheckBoxGroup; doEndTag uses it only when
     * no errors are recorded.
     */
    private CheckBoxGroup parentCBG;  
    private boolean hasError = false;
    /**
     * Resolved option value, used for rendering and matching, while value keeps the attribute
     * exactly as given.
     */
    private String  optionValue = null;
  
    //
    // public tag attributes
    //
    
    /**
     * Display text for option, taken from the tag body.
     */
    protected String text = null;
    
    /**
     * @netui:attribute 
     *   description="Style of option label."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    protected String labelStyle = null;
    
    /**
     * @netui:attribute 
     *   description="Screen style of option label element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    protected String labelStyleClass = null;

    /**
     * @netui:attribute 
     *   description="Value of option. Either a constant or an expression." 
     *   required="true" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    protected String value = null;

    
    public String getTagName()
	{
        return "CheckBoxOption";
	}
	
    public String getLabelStyle()
    {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle)
    {
        this.labelStyle = labelStyle;
    }

    public String getLabelStyleClass()
    {
        return labelStyleClass;
    }

    public void setLabelStyleClass(String labelStyleClass)
    {
        this.labelStyleClass = labelStyleClass;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * The expression is evaluated when the attribute is set, so optionValue already holds its
     * string form before doStartTag runs.
     */
    public void setValue(String value)
    {
        this.value = value;
        
        if ( isExpression(value) )
        {
            Object val = evaluateExpression(value, "value");
            optionValue = (val != null) ? val.toString() : "";
        }
        else
        {
            optionValue = value;
        }
    }

    public int doStartTag() throws JspException
	{
        // Two errors are possible: no CheckBoxGroup parent, or a parent that already takes its
        // options from a data source.
        Tag parentTag;

        parentTag = getParent();
        hasError = false;
        if ( ! (parentTag instanceof CheckBoxGroup) ) 
        {
            String s = Bundle.getString("Tags_CheckBoxOptionNoCheckBoxGroup");
            s = registerTagError( s );
        }
        else
        {
            parentCBG = (CheckBoxGroup)parentTag;
            if ( parentCBG.getOptionsDataSource() != null )
            {
                String s = Bundle.getString("Tags_CheckBoxOptionParentHasOptionsDataSource");
                hasError = true;
                // This error is registered on the parent group, not on this option, so the group
                // reports it.
                parentCBG.registerTagError( s );
            }
        }
        
        // On any recorded error the body is skipped and doEndTag only reports errors.
        if ( hasErrors() || hasError )
        {
            return SKIP_BODY;
        }
        
		// Clear the label before buffering so the label comes only from this body.
		text = null;
		return EVAL_BODY_BUFFERED;
	}

    /**
     * The body gives the label text. A body that is empty or only whitespace leaves text null, and
     * the label falls back to the value.
     */
    public int doAfterBody() throws JspException {
        String text = bodyContent.getString();

        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                this.text = text;
            }
        }

        // SKIP_BODY means the body is evaluated only once.
        return SKIP_BODY;
    }

    /**
     * Writes the input element, its checked state, extra attributes and a span label. Nothing is
     * written if errors were recorded.
     */
    public int doEndTag() throws JspException
	{
        if ( hasErrors() || hasError ) {
            reportErrors();
            return EVAL_PAGE;  
        }
        
		StringBuffer results = new StringBuffer(128);

		results.append("<input type=\"checkbox\" name=\"");
		results.append( parentCBG.qualifyDataSource() );
        // Checked again after qualifying the name, so no partial markup is written if an error was
        // recorded by this point.
        if ( hasErrors() ) {
            reportErrors();
            return EVAL_PAGE;  
        }
		results.append("\" value=\"");
		// The value is HTML-filtered here and again when it is used as the default label.
		results.append(ResponseUtils.filter(optionValue));
		results.append("\"");
        
        // Checked only when the parent group reports this option value as matched.
        if ( parentCBG.isMatched(optionValue) )
        {
            results.append(" checked=\"true\"");
        }

		// Group 1 holds style and class, and group 2 holds the event handlers. Both are written
		// inside the input tag.
		results.append(renderAttributes(0));
		results.append(renderAttributes(1));
		results.append(renderAttributes(2));
		results.append(">");

        String text = text();
        
        results.append("<span");
        // The option's own label style wins over the group's. If neither is set, no style
        // attribute is written.
        if ( labelStyle != null )
        {
            results.append(" style=\"");
            results.append(labelStyle);
            results.append("\"");
        }
        else if ( parentCBG.getLabelStyle() != null )
        {
            results.append(" style=\"");
            results.append(parentCBG.getLabelStyle());
            results.append("\"");
        }
        // Same rule for the class: the option's value first, then the group's.
        if ( labelStyleClass != null )
        {
            results.append(" class=\"");
            results.append(labelStyleClass);
            results.append("\"");
        }
        else if ( parentCBG.getLabelStyleClass() != null )
        {
            results.append(" class=\"");
            results.append(parentCBG.getLabelStyleClass());
            results.append("\"");
        }
        results.append(">");
        // With no body text, the label shows the filtered option value, e.g. value "a<b" is shown
        // as "a&lt;b".
        if ( text == null )
        {
            results.append(ResponseUtils.filter(optionValue));
        }
        else
        {
            results.append(text);
        }
        results.append("</span>");    
		
        results.append("</input>");

		write(results.toString());

		return EVAL_PAGE;
	}

	/**
	 * Restores every field to its default so a reused handler keeps nothing from an earlier use.
	 */
	public void release()
	{
		super.release();
        parentCBG = null;
        hasError = false;
        optionValue = null;
		text = null;
        labelStyle = null;
        labelStyleClass = null;
        value = null;
	}

    /**
     * Returns the text to be placed after checkbox option.
     * 
     * @return the text to be placed after the checkbox option.
     */
    protected String text() throws JspException
    {
        if ( text != null )
        {
            return text;
        }
        
        return null;
    }

    
    /*********************************************************
     * HTML "core" attributes.
     *********************************************************/

    //------------------------------------------------------------------------
	/**
     * @netui:attribute 
     *   description="Position of this element in the tab order."
     *   required="false" 
     *   rtexprvalue="true"
	 *   type="java.lang.String" 
	 */
	public void setTabindex(String tabindex)
	{
        // Index 0 is the group for tabindex, apart from style/class (1) and event handlers (2).
        registerAttribute(0, "tabindex", tabindex);
	}
    public String getTabindex()
    {
        return getAttribute(0, "tabindex");
    }
    
    //------------------------------------------------------------------------
	/**
     * @netui:attribute 
     *   description="Screen style element."
     *   required="false" 
     *   rtexprvalue="true"
	 *   type="java.lang.String" 
	 */
	public void setStyle(String style)
	{
        registerAttribute(1, "style", style);
	}
    public String getStyle()
    {
        return getAttribute(1, "style");
    }
	    
    
    //------------------------------------------------------------------------
	/**
     * @netui:attribute 
     *   description="Screen style element."
     *   required="false" 
     *   rtexprvalue="true"
	 *   type="java.lang.String" 
	 */
	public void setStyleClass(String styleClass)
	{
        registerAttribute(1, "class", styleClass);
	}
    public String getStyleClass()
    {
        return getAttribute(1, "class");
    }
    
    
    public String getOnClick()
    {
        return getAttribute(2, "onclick");
    }
    /**
     * @netui:attribute 
     *   description="Pointer clicks this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnClick(String onclick)
    {
        registerAttribute(2, "onclick", onclick);
    }
    

    public String getOnDblClick()
    {
        return getAttribute(2, "ondblclick");
    }
    /**
     * @netui:attribute 
     *   description="Pointer double clicks this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnDblClick(String ondblclick)
    {
        registerAttribute(2, "ondblclick", ondblclick);
    }
    

    public String getOnKeyDown()
    {
        return getAttribute(2, "onkeydown");
    }
    /**
     * @netui:attribute 
     *   description="A key is pressed down over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnKeyDown(String onkeydown)
    {
        registerAttribute(2, "onkeydown", onkeydown);
    }
    

    public String getOnKeyPress()
    {
        return getAttribute(2, "onkeypress");
    }
    /**
     * @netui:attribute 
     *   description="A key is pressed and released over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnKeyPress(String onkeypress)
    {
        registerAttribute(2, "onkeypress", onkeypress);
    }
    

    public String getOnKeyUp()
    {
        return getAttribute(2, "onkeyup");
    }
    /**
     * @netui:attribute 
     *   description="A key is released over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnKeyUp(String onkeyup)
    {
        registerAttribute(2, "onkeyup", onkeyup);
    }
    

    public String getOnMouseDown()
    {
        return getAttribute(2, "onmousedown");
    }
    /**
     * @netui:attribute 
     *   description="Pointer is pressed down on this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnMouseDown(String onmousedown)
    {
        registerAttribute(2, "onmousedown", onmousedown);
    }
    

    public String getOnMouseMove()
    {
        return getAttribute(2, "onmousemove");
    }
    /**
     * @netui:attribute 
     *   description="Pointer is moved while over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnMouseMove(String onmousemove)
    {
        registerAttribute(2, "onmousemove", onmousemove);
    }
    

    public String getOnMouseOut()
    {
        return getAttribute(2, "onmouseout");
    }
    /**
     * @netui:attribute 
     *   description="Pointer is moved away from this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnMouseOut(String onmouseout)
    {
        registerAttribute(2, "onmouseout", onmouseout);
    }
    

    public String getOnMouseOver()
    {
        return getAttribute(2, "onmouseover");
    }
    /**
     * @netui:attribute 
     *   description="Pointer is moved over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnMouseOver(String onmouseover)
    {
        registerAttribute(2, "onmouseover", onmouseover);
    }
    

    public String getOnMouseUp()
    {
        return getAttribute(2, "onmouseup");
    }
    /**
     * @netui:attribute 
     *   description="Pointer is released over this element."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnMouseUp(String onmouseup)
    {
        registerAttribute(2, "onmouseup", onmouseup);
    }
    

    public String getOnBlur()
    {
        return getAttribute(2, "onblur");
    }
    /**
     * @netui:attribute 
     *   description="The element loses focus."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnBlur(String onblur)
    {
        registerAttribute(2, "onblur", onblur);
    }
    

    public String getOnFocus()
    {
        return getAttribute(2, "onfocus");
    }
    /**
     * @netui:attribute 
     *   description="The element receives focus."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnFocus(String onblur)
    {
        registerAttribute(2, "onfocus", onblur);
    }
    
    public String getOnChange()
    {
        return getAttribute(2, "onchange");
    }
    /**
     * @netui:attribute 
     *   description="The element value was changed."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnChange(String onchange)
    {
        registerAttribute(2, "onchange", onchange);
    }
    
    public String getOnSelect()
    {
        return getAttribute(2, "onselect");
    }
    /**
     * @netui:attribute 
     *   description="The element value was selected."
     *   required="false" 
     *   rtexprvalue="true"
     *   type="java.lang.String" 
     */
    public void setOnSelect(String onselect)
    {
        registerAttribute(2, "onselect", onselect);
    }
}
