package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.ProcessPopulate;
import com.bea.wlw.netui.pageflow.RequestParameterHandler;
import com.bea.wlw.netui.tags.OptionsDataSourceTag;
import com.bea.wlw.netui.tags.naming.PrefixNameInterceptor;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 *  RadioButtonGroup is a tag that creates a group of radio buttons.
 * <a name="optionAttributes"></a>
 * <b><font color="blue">HTML Attributes</font></b>
 * <table border="1">
 *     <!-- column headers -->
 *     <tr>
 *         <th> Variable Name </th>
 *         <th> Attribute Name </th>
 *         <th> Cardinality </th>
 *         <th> Can be Dynamic </th>
 *         <th> Can take expression </th>
 *         <th> Default value </th>
 *         <th> Description </th>
 *     </tr>
 
 *     <!-- types -->
 *     <tr>
 *         <td> String </td>
 *         <td> dataSource </td>
 *         <td> ? </td>
 *         <td> true </td>
 *         <td> true </td>
 *         <td> - </td>
 *         <td colspan="1">data source for prefill of RadioButtonGroup</td>
 *     </tr>   
 
 *     <tr>
 *         <td> String </td>
 *         <td> onChange </td>
 *         <td> ? </td>
 *         <td> false </td>
 *         <td> false </td>
 *         <td> - </td>
 *         <td colspan="1">- </td>
 *     </tr>   
 *     <tr>
 *         <td> String </td>
 *         <td> optionsDataSource </td>
 *         <td> ? </td>
 *         <td> true </td>
 *         <td> true </td>
 *         <td> - </td>
 *         <td colspan="1">- </td>
 *     </tr>   
 *
 *     <tr>
 *         <td> String </td>
 *         <td> defaultValue </td>
 *         <td> ? </td>
 *         <td> false </td>
 *         <td> false </td>
 *         <td> - </td>
 *         <td colspan="1">-</td>
 *     </tr>   
 * </table>
 *
 * <table border="1">
 *     <!-- column headers -->
 *     <tr>
 *         <th> Variable Name </th>
 *         <th> Attribute Name </th>
 *         <th> Cardinality </th>
 *         <th> Can be Dynamic </th>
 *         <th> Can take expression </th>
 *         <th> Default value </th>
 *         <th> Description </th>
 *     </tr>
 
 *     <tr>
 *         <td> String </td>
 *         <td> style </td>
 *         <td> ? </td>
 *         <td> false </td>
 *         <td> false </td>
 *         <td> - </td>
 *         <td colspan="1">-</td>
 *     </tr>   
 *     <tr>
 *         <td> String </td>
 *         <td> styleClass </td>
 *         <td> ? </td>
 *         <td> false </td>
 *         <td> false </td>
 *         <td> - </td>
 *         <td colspan="1">-</td>
 *     </tr>   
 * </table>
 *
 * @jpf.tag
 *		type="simpledata"
 * @jpf.tag-tld
 *		extraClass="com.bea.wlw.netui.tags.TagExtraInfo"
 */	
	
public class RadioButtonGroup extends OptionsDataSourceTag
{
	// ---------------------------------------------------------------------------
	// Private static Members    
	// ---------------------------------------------------------------------------

    private static final Debug debug = Debug.getInstance(RadioButtonGroup.class);    

	/**
	 * One key serves as the pageContext attribute name, the naming prefix and the ProcessPopulate
	 * registration.
	 */
	public static final String RADIOBUTTONGROUP_KEY = "radio_button_group_key";

    /**
     * Runs once when the class loads and registers the handler for this key with ProcessPopulate.
     * The handler only writes debug output.
     */
    static
    {
        // register this key as used by radio-button-group
        ProcessPopulate.registerPrefixHandler(RADIOBUTTONGROUP_KEY, new RadioButtonGroupPrefixHandler());
    }
	
	// ---------------------------------------------------------------------------
	// Protected Members
	// ---------------------------------------------------------------------------

	protected String match = null;
    /**
     * Trimmed body text from doAfterBody, written ahead of the generated options.
     */
    protected String saveBody = null;

    /**
     * set when doStartTag is called
     */
    protected String defaultRadio = null;
    protected String labelStyle = null;
    protected String labelStyleClass = null;

	// ---------------------------------------------------------------------------
	// Private Members
	// ---------------------------------------------------------------------------

    private String tagId = null;
    
	// ---------------------------------------------------------------------------
	// Tag functions
	// ---------------------------------------------------------------------------
    
    public RadioButtonGroup()
    {
        super();

        // prefix the generated names with the group key
		addNamingInterceptor(new PrefixNameInterceptor(RADIOBUTTONGROUP_KEY));
    }
    
    public String getTagName() { return("RadioButtonGroup"); }
    
    protected Object evaluateDefaultValue()
    {
        // Converts the default to a String, using the empty string for null. This keeps the cast
        // in doStartTag valid and means defaultRadio is never null after it.
        Object val = super.evaluateDefaultValue();

        if(val != null) 
        {
            return val.toString();
        }
        else 
        {
            return "";
        }
    }
    
    /**
     * Evaluates the options data source.
     * 
     * @return the Map, or an Iterator over the options, or null
     * @throws JspException
     */
    protected Object evaluateOptionsDataSource()
        throws JspException
    {
        // Returns a Map unchanged, otherwise an Iterator over the value. Returns null when the
        // data source is null or cannot be iterated.
        Object val = super.evaluateOptionsDataSource();

        if(val == null) 
        {
            if (getOptionsDataSource() != null)
            {
                Logger.warn(Bundle.getString("Tags_IteratorError", new Object[] {getTagName(), "optionsDataSource",getOptionsDataSource() }), getClass());
            }
            return null;
        }
        
        // if it is a Map, by-pass the iterator
        if(val instanceof Map) 
        {
            return val;
        }

        Iterator radios = null;
        try
        {
            radios = IteratorFactory.makeIterator(val);
            if(radios == null) 
            {
                // A value the factory gives no iterator for is treated as an empty option list,
                // not as an error.
                radios = IteratorFactory.EMPTY_ITERATOR;
            }
        } 
        catch (IteratorFactoryException ife)
        {
            // An unsupported type registers a tag error and returns null, so no generated options
            // are written.
            String s = Bundle.getString("Tags_Iteration_Error", new Object[] { ife.getTypeName()});
            s = super.registerTagError(s);
            return null;
        }

        if(radios == null) 
        {
            return null;
        }
        else
        {
            return radios;
        }
    }
   
	/**
	*
	* @jpf:attribute
	*		type="String"
			expressionSupport="none"
	*		description="Sets the style to apply to the label text."
	*/
	public String getLabelStyle()
	{
		return this.labelStyle;
	}
	
	public void setLabelStyle(String labelStyle)
	{
		this.labelStyle = labelStyle;
	}
	
	/**
	*
	* @jpf:attribute
	*		type="String"
			expressionSupport="none"
	*		description="Apply this style class to the label text."
	*/
	public String getLabelStyleClass()
	{
		return this.labelStyleClass;
	}
	
	public void setLabelStyleClass(String labelStyleClass)
	{
		this.labelStyleClass = labelStyleClass;
	}
	public void setStyle(String s)
    {
        registerAttribute(1, "style", s);
    }
    public String getStyle()
    {
        return(getAttribute(1, "style"));
    }
	public void setStyleClass(String s)
    {
        registerAttribute(1, "class", s);
    }
    public String getStyleClass()
    {
        return(getAttribute(1, "class"));
    }

    /** 
     * The html id to be assigned to the HTML element
     * generated by this tag. This is basically
     * a magic attribute that is parsed by the framework
     * 
     * @jpf:tagattr
     *      name="id"
     *      description="An identifier for this tag; this name shows up in the HTML"
     *      type="attribute"
     *      defaultvalue=""
     *      expressionSupport="none"
     *      exthtmlattrs
     *      required="false"
     */
    public void setTagId(String id)
    {
        this.tagId = id;
    }
    
    public String getTagId()
    {
        return(tagId);
    }

    /**
     * Returns true if the value passed in matches the value of the currently selected
     * OptionTag.
     */
    public boolean isMatched(String value)
    {
        // The data source value takes precedence, and the default is used only when the data
        // source resolved to null. The default is at least the empty string, so an option whose
        // value is "" is checked when neither is set.
        if(value == null) 
        {
            return false;
        }
        else if (match != null)
        {
            return value.equals(match);
        }
        else if(defaultRadio != null)
        {
            return value.equals(defaultRadio);
        }
        
        return false;
    }

    public int doStartTag()
        throws JspException
    {
        // The data source is evaluated before the group is stored in pageContext under
        // RADIOBUTTONGROUP_KEY. On error the body is skipped and the group is never stored.
        Object val = evaluateDataSource();
        if(hasErrors())
        {
            reportErrors();
            return SKIP_BODY;
        }
        match = null;
        if(val != null) 
        {
            match = val.toString();
        }

        // add this to the pageContext
		pageContext.setAttribute(RADIOBUTTONGROUP_KEY, this);
    
        defaultRadio = (String)evaluateDefaultValue();
        return(EVAL_BODY_BUFFERED);
    }

    /**
     * This gets called after <% radio-button tags have been every one rendered.
     * 
     * @return @{link int} value of what to do next
     * @throws JspException, error
     */
    public int doAfterBody()
        throws JspException
    {
        // On errors the body is discarded. Otherwise it is saved once, since SKIP_BODY ends body
        // evaluation after one pass.
        if(hasErrors())
        {
            return(SKIP_BODY);
        }

        if(bodyContent != null)
        {
            String body = bodyContent.getString();
            if(body == null)
            {
                body = "";
            }

            saveBody = body.trim();
        }
        return(SKIP_BODY);
    }

    /**
     * Writes the saved body followed by a radio button for each option of the
     * options data source.
     */
    public int doEndTag()
        throws JspException
    {
		if(hasErrors())
		{
			return(EVAL_PAGE);
        }
        if (this.tagId != null)
        {
            this.addHtmlTagId(tagId, doNaming());
        }
        
		// The group stops being visible in pageContext here, after the nested body has run.
		pageContext.removeAttribute(RADIOBUTTONGROUP_KEY);

        StringBuffer results = new StringBuffer(128);
        if(saveBody != null)
        {
            results.append(saveBody);
        }

        // handle a datasource object if present
        Object dynamicRadios = evaluateOptionsDataSource();

        // if it exists
        if(dynamicRadios != null)
        {
            // if it is a map, iterate it
            if (dynamicRadios instanceof Map)
            {
                Map dynamicRadiosMap = (Map)dynamicRadios;

                // get all the keys (values) and write out a option tag for each
                // key/value pair
                for(Iterator keyIterator = dynamicRadiosMap.keySet().iterator();
                    keyIterator.hasNext();)
                {
                    Object optionValue = keyIterator.next();
                    String optionDisplay = null;
                    // A null map value gives an empty label, and the key's toString is the
                    // submitted value. Options follow the map's key iteration order.
                    if (dynamicRadiosMap.get(optionValue)!=null)
                        optionDisplay = dynamicRadiosMap.get(optionValue).toString();
                    else optionDisplay = "";
                    addOption(results, optionValue.toString(), optionDisplay);

                    // if we generated a radio with an error, return immediately
                    if (hasErrors())
                    {
                        // The first error stops generation, and nothing is written, not even the
                        // saved body.
                        reportErrors();
                        return EVAL_PAGE;
                    }
               }
            } // if it is an Iterator, iterate it
            else if(dynamicRadios instanceof Iterator)
            {
                Iterator dynamicRadiosIterator = (Iterator)dynamicRadios;

                // get all the values and write out a radio button
                // for each value
                while(dynamicRadiosIterator.hasNext())
                {
                    // Each element's toString serves as both the submitted value and the label.
                    String radioValue = dynamicRadiosIterator.next().toString();

                    addOption(results, radioValue, radioValue);

                    // if we generated a radio with an error, return immediately
                    if (hasErrors())
                    {
                        reportErrors();
                        return EVAL_PAGE;
                    }
                }
            }
        }

        write(results.toString());

        return(EVAL_PAGE);
    }

    /**
     * release teh resources
     */
    public void release()
    {
        super.release();

        match = null;
        saveBody = null;
        defaultRadio = null;
        labelStyle = null;
        labelStyleClass = null;
        tagId = null;
    }

    private void addOption(StringBuffer buffer, String optionValue, String optionDisplay)
    throws JspException
    {
        buffer.append("<input type=\"radio\" name=\"");
        // If doNaming registers an error, the buffer is left half-written. Every caller checks
        // hasErrors and returns before writing.
        buffer.append(doNaming());
        if (this.hasErrors())
        {
            return;
        }
        buffer.append("\"");
        buffer.append(" value=\"");
        // Option value and label text are escaped. labelStyle, labelStyleClass and the group 1
        // attributes are appended as given.
        buffer.append(escapeHtml(optionValue));
        buffer.append("\"");
		buffer.append(renderAttributes(1));
        if(isMatched(optionValue))
        {
            buffer.append(" checked");
        }
        buffer.append(">");
        buffer.append("<span");
        if (this.labelStyle != null)
        {
            buffer.append(" style=\"");
            buffer.append(labelStyle);
            buffer.append("\"");
        }
        if (this.labelStyleClass != null)
        {
            buffer.append(" class=\"");
            buffer.append(labelStyleClass);
            buffer.append("\"");
        }
        buffer.append(">");
        buffer.append(escapeHtml(optionDisplay));
        buffer.append("</span>");
        buffer.append("</input>");
		buffer.append("<br/>");
    }

    /**
     * Escapes the five HTML-special characters. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null input returns null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 
     * @return java.lang.String
     * @exception javax.servlet.jsp.JspException
     */
    public String qualifyDataSource()
    throws JspException
    {
        // The data source name is the name produced by doNaming, including the group prefix.
        return doNaming();
    }
    
    public static class RadioButtonGroupPrefixHandler implements RequestParameterHandler
    {
		/**
		 * Only logs. Nothing in the request or the expression node is changed.
		 */
		public void process(HttpServletRequest request, String key, ProcessPopulate.ExpressionUpdateNode node)
		{
            if (debug.ON)
            {
                debug.out("*********************************************\n" +
                          "process with key \"" + key + "\" and expression \"" + node.expression + "\"" +
                          "*********************************************\n");
            }
		}
    }
}
