package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
* RadioButtonOption tag that is used within the RadioButtonGroup tag.  
* This will emit a radio button that is tied into the structure of other options.<br/>
* For more details on options see the documentation on {@link RadioButton} and {@link RadioButtonGroup}.<br>&nbsp;<br>
* To customize the on screen display of the option, one can do so by specifying the inline text body on the tag.<br>
* Here is an example of this: <tt>&lt;netui:radioButtonOption value="1"&gt;option 1&lt;/netui:radioButtonOption&gt;</tt>
* <br>
* Please note that this tag must be enclosed in a {@link RadioButtonGroup} tag, as it will not function correctly outside of this tag.
* <br>
* Please see the following example:
* <br>
* <tt>&lt;netui:radioButtonGroup dataSource="<%=&quot;some expression&quot;%>"&gt;</tt><br>
* <tt>&nbsp;&lt;netui:radioButtonOption value=&quot;false&quot;&gt;false&lt;/netui:radioButtonOption&gt;</tt><br>
* <tt>&nbsp;&lt;netui:radioButtonOption value=&quot;true&quot;&gt;true&lt;/netui:radioButtonOption&gt;&lt;/br&gt;</tt><br>
* <tt>&lt;/netui:radioButtonGroup&gt;</tt><br>
*/
public class RadioButtonOption extends AbstractBaseTag
{
    private static final Debug debug = Debug.getInstance( RadioButtonOption.class );

    public String getTagName()
    {
        return "RadioButtonOption";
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
    
    /**
    *  Returns the value of the selected option.
    */
    public String getValue()
    {
        return value;
    }
    
    /**
    *  Sets the value of the selected option.
    */
    public void setValue(String value)
    {
        // The raw attribute is kept for getValue. optionValue holds what is rendered and compared
        // with the group's selection. An expression is evaluated here, when the attribute is set,
        // and its toString result is stored.
        this.value = value;
        if (isExpression(value)) {
            Object val = evaluateExpression(value, "value");
            optionValue =  val.toString();
        }
        else {
            optionValue =  value;
        }
    }
    
    public int doStartTag() throws JspException
    {
        // Only the immediate parent is checked, so any other tag between this option and its
        // RadioButtonGroup causes the error. Without a group there is no name to qualify and no
        // selection to compare against, so rendering is skipped.
        Tag parentTag = getParent();
        hasError = false;
        if(!(parentTag instanceof RadioButtonGroup)) {
            String s = Bundle.getString("Tags_RadioButtonOptionNoRadioButtonGroup");
            s = registerTagError(s);
            
        } else {
            parentRBG = (RadioButtonGroup)parentTag;
            // Options written in the body cannot be combined with a group that builds its options
            // from optionsDataSource. The error is registered on the parent group, not on this
            // tag.
            if ( parentRBG.getOptionsDataSource() != null )
            {
                String s = Bundle.getString( "Tags_RadioOptionParentHasOptionsDataSource" );
                hasError = true;
                parentRBG.registerTagError( s );
            }
        }
        
        if(hasErrors() || hasError) {
            return Tag.SKIP_BODY;
        }
        
        // Reset because a container may reuse this handler for several tags without calling
        // release. A body captured on an earlier use would otherwise become this option's label.
        this.text = null;
        
        // Buffered so the body can be read in doAfterBody and used as the label, instead of being
        // written straight to the page.
        return EVAL_BODY_BUFFERED;
    }
    
    public int doAfterBody() throws JspException
    {
        // Surrounding whitespace is dropped. A body that is empty or only whitespace leaves text
        // null, and the escaped value is shown as the label instead.
        String text = this.bodyContent.getString();
        if (text != null)
        {
            text = text.trim();
            if (text.length() > 0) this.text = text;
        }
        
        // The body is evaluated only once.
        return SKIP_BODY;
    }
    
    public int doEndTag()throws JspException
    {
        // Errors from doStartTag are written out here, and nothing is rendered for this option.
        if(hasErrors() || hasError) {
            reportErrors();
            return Tag.EVAL_PAGE;
        }
        
        StringBuffer results = new StringBuffer(128);
        results.append("<input type=\"radio\" name=\"");
        // The name comes from the group, so every option in it shares one name and the browser
        // lets only one of them be chosen.
        results.append(parentRBG.qualifyDataSource());
        // Checked again because qualifying the group's name can register an error.
        if (hasErrors())
        {
            reportErrors();
            return Tag.EVAL_PAGE;
        }
        
        results.append("\" value=\"");
        // Escaped because it sits inside a quoted attribute; for example a"b becomes a&quot;b.
        results.append(escapeHtml(optionValue));
        results.append("\"");
        // Matching uses the unescaped value, the same string the group compares against its
        // selection.
        if (parentRBG.isMatched(optionValue))
            results.append(" checked=\"true\"");
        // Group 1 holds style and class, and group 2 holds the event handlers. Both go on the
        // input element, while labelStyle and labelStyleClass go on the span.
        results.append(renderAttributes(0));
        results.append(renderAttributes(1));
        results.append(renderAttributes(2));
        results.append(">");
        
        String text = text();
        results.append("<span");
    
        // The option's own label style wins over the group's. Style and class are resolved
        // separately, so an option may set one and inherit the other.
        if (labelStyle != null)
        {
            results.append(" style=\"");
            results.append(labelStyle);
            results.append("\"");
        }
        else if (parentRBG.getLabelStyle() != null)
        {
            results.append(" style=\"");
            results.append(parentRBG.getLabelStyle());
            results.append("\"");
        }
        
        if (labelStyleClass != null)
        {
            results.append(" class=\"");
            results.append(labelStyleClass);
            results.append("\"");
        }
        else if (parentRBG.getLabelStyleClass() != null)
        {
            results.append(" class=\"");
            results.append(parentRBG.getLabelStyleClass());
            results.append("\"");
        }
        
        results.append(">");
        // A body label is appended as given, without escaping, so markup in it is kept. The
        // fallback value is escaped.
        if (text == null)
            results.append(escapeHtml(optionValue));
        else
            results.append(text);
        results.append("</span>");
        results.append("</input>");
        write(results.toString());
        
        return Tag.EVAL_PAGE;
    }
    
    public void release()
    {
        // Every field is cleared so a pooled instance starts its next use with no label, value or
        // parent left over.
        super.release();
        text = null;
        value = null;
        labelStyle = null;
        labelStyleClass = null;
        hasError = false;
        parentRBG = null;
        optionValue = null;
    }
    
    /**
     * Returns the trimmed body captured in doAfterBody, or null when there was none, in which case
     * doEndTag shows the value. It is protected so a subclass can supply the label another way.
     */
    protected String text() throws JspException
    {
        if (this.text != null)
        {
            return this.text;
        }
        else
        {
            return null;
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes; null comes
     * back as null. For example <a href='x'> & "y" gives &lt;a href=&#39;x&#39;&gt; &amp;
     * &quot;y&quot;. The buffer starts at the input length and grows as entities are added.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
    *  The HTML <code>tabindex</code> attribute that is rendered
    *  when this tag is converted to a <code>&lt;input type="radio"&gt;</code>.
    */
    public void setTabindex(String tabindex)
    {
        registerAttribute(0, "tabindex", tabindex);
    }
    
    public String getTabindex()
    {
        return getAttribute(0, "tabindex");
    }
    
    /**
    *  The HTML <code>style</code> attribute that is rendered
    *  when this tag is converted to a <code>&lt;input type="radio"&gt;</code>.
    */
    public void setStyle(String style)
    {
        registerAttribute(1, "style", style);
    }
    
    public String getStyle()
    {
        return getAttribute(1, "style");
    }
    
    /**
    *  The HTML <code>class</code> attribute that is rendered
    *  when this tag is converted to a <code>&lt;input type="radio"&gt;</code>.
    */
    public void setStyleClass(String styleClass)
    {
        // Class shares slot 1 with style, so both render together on the input element and not on
        // the label span.
        registerAttribute(1, "class", styleClass);
    }
    
    public String getStyleClass()
    {
        return getAttribute(1, "class");
    }
    
    /**
    *  This event is simulated when the user clicks the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnClick()
    {
        return getAttribute(2, "onclick");
    }
    /**
    *  This event is simulated when the user clicks the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnClick(String onclick)
    {
        registerAttribute(2, "onclick", onclick);
    }
    
    /**
    *  This event is simulated when the user double-clicks the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnDblClick() 
    {
        return getAttribute(2, "ondblclick"); 
    }
    /**
    *  This event is simulated when the user double-clicks the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnDblClick(String ondblclick)
    {
        registerAttribute(2, "ondblclick", ondblclick);
    }
    
    /**
    *  This event is simulated when the user presses a key over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnKeyDown() 
    {
        return getAttribute(2, "onkeydown"); 
    }
    /**
    *  This event is simulated when the user presses a key over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnKeyDown(String onkeydown)
    {
         registerAttribute(2, "onkeydown", onkeydown);
    }
    
    /**
    *  This event is simulated when the user presses a key over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnKeyPress() 
    {
        return getAttribute(2, "onkeypress");
    }
    
    /**
    *  This event is simulated when the user presses a key over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnKeyPress(String onkeypress)
    {
         registerAttribute(2, "onkeypress", onkeypress);
    }
    
    /**
    *  This event is simulated when the key is released over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnKeyUp() 
    { 
        return getAttribute(2, "onkeyup");
    }
    /**
    *  This event is simulated when the key is released over the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnKeyUp(String onkeyup)
    { 
         registerAttribute(2, "onkeyup", onkeyup);
    }
    
    /**
    *  This event is simulated when the user presses the mouse button while over  the <code>&lt;input type="radio"&gt;</code> element.
    */
    public String getOnMouseDown() 
    { 
        return getAttribute(2, "onmousedown");
    }
    /**
    *  This event is simulated when the user presses the mouse button while over  the <code>&lt;input type="radio"&gt;</code> element.
    */
    public void setOnMouseDown(String onmousedown)
    {
         registerAttribute(2, "onmousedown", onmousedown);
    }
    
    /**
    *  This event is simulated when the user moves the mouse cursor while over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public String getOnMouseMove() 
    {
        return getAttribute(2, "onmousemove");
    }
    /**
    *  This event is simulated when the user moves the mouse cursor while over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public void setOnMouseMove(String onmousemove)
    {
         registerAttribute(2, "onmousemove", onmousemove);
    }
    
    /**
    *  This event is simulated when the user moves the mouse cursor away from the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public String getOnMouseOut() 
    {
        return getAttribute(2, "onmouseout");
    }
    /**
    *  This event is simulated when the user moves the mouse cursor away from the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public void setOnMouseOut(String onmouseout)
    {
         registerAttribute(2, "onmouseout", onmouseout);
    }
    
    /**
    *  This event is simulated when the user moves the mouse cursor over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public String getOnMouseOver() 
    {
        return getAttribute(2, "onmouseover");
    }
    /**
    *  This event is simulated when the user moves the mouse cursor over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public void setOnMouseOver(String onmouseover)
    {
         registerAttribute(2, "onmouseover", onmouseover);
    }
    
    /**
    *  This event is simulated when the user releases the mouse button over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public String getOnMouseUp() 
    {
        return getAttribute(2, "onmouseup");
    }
    /**
    *  This event is simulated when the user releases the mouse button over the <code>&lt;input type="radio"&gt;</code> element. 
    */
    public void setOnMouseUp(String onmouseup)
    {
         registerAttribute(2, "onmouseup", onmouseup);
    }
    
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element loses focus either because the user clicked away, tabbed away, or the element was de-selected. 
    */
    public String getOnBlur() 
    { 
        return getAttribute(2, "onblur");
    }
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element loses focus either because the user clicked away, tabbed away, or the element was de-selected.  
    */
    public void setOnBlur(String onblur)
    { 
        registerAttribute(2, "onblur", onblur);  
    }
    
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element receives focus. 
    */
    public String getOnFocus() 
    { 
        return getAttribute(2, "onfocus"); 
    }
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element receives focus.  
    */
    public void setOnFocus(String onblur)
    { 
        // The value is stored as onfocus, whatever the parameter is called.
        registerAttribute(2, "onfocus", onblur);
    }
    
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element loses focus and its value has been modified since gaining focus. 
    */
    public String getOnChange() 
    {
        return getAttribute(2, "onchange");   
    }
    /**
    *  This event is simulated when the <code>&lt;input type="radio"&gt;</code> element loses focus and its value has been modified since gaining focus. 
    */
    public void setOnChange(String onchange)
    {
        registerAttribute(2, "onchange", onchange);   
    }
    /**
    *  This event is simulated when the user selects text via mouse or keyboard (you can then invoke copy, cut, and paste using keyboard actions).
    */
    public String getOnSelect() 
    {
        return getAttribute(2, "onselect");
    }
    /**
    *  This event is simulated when the user selects text via mouse or keyboard (you can then invoke copy, cut, and paste using keyboard actions).
    */
    public void setOnSelect(String onselect)
    { 
        registerAttribute(2, "onselect", onselect);
    }
    
    /**
     * Trimmed body of the tag, or null; used as the label.
     */
    protected String text = null;
    protected String value = null; 
    protected String labelStyle = null;
    protected String labelStyleClass = null; 
    
    private boolean hasError = false;
    /**
     * Set in doStartTag only when the direct parent is a RadioButtonGroup; doEndTag relies on it
     * having been set.
     */
    private RadioButtonGroup parentRBG;
    /**
     * The value attribute, evaluated if it is an expression. It is set by setValue and cleared by
     * release.
     */
    private String optionValue = null;
}
