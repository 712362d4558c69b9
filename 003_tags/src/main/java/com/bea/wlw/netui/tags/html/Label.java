package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * Label is a tag that is used to output a string.  It is commonly used with
 * The formatted-date and formatted-number tags instead of a standard string.
 * To create the output it performs like this:
 * <pre>
 * &lt;span id="<em>id</em>" <em>attributes</em>&gt;<em>text</em>&lt;/span&gt;
 * </pre>
 * where <em>attributes</em> correspond to the HTML attributes below, and
 * <em>text</em> is built via the following algorithm:
 * <ul>
 * <li>If the <code>value</code> attribute is not an expression, then <em>text</em> = <code>value</code></li>
 * <li>Otherwise, <em>text</em> is the result of evaluating the expression contained in <code>value</code>.</li>
 *     <ul>
 *     <li>If the result is not null, then <em>text</em> is that value</li>
 *     <li>Otherwise, if <code>defaultValue</code> is not an expression, then <em>text</em> = <code>defaultValue</code></li>
 *     <li>Otherwise, if the result of evaluating <code>defaultValue</code> is not null, then <em>text</em> = the result of evaluating <code>defaultValue</code></li>
 *     <li>Otherwise, <em>text</em> = the empty string</li>
 *     </ul>
 * </ul>
 *
 * <a name="optionAttributes"></a>
 * <b><font color="blue">HTML Attributes</font></b>
 * <table border="1">
 * 	<!-- column headers -->
 * 	<tr>
 * 		<th> Variable Name </th>
 * 		<th> Attribute Name </th>
 * 		<th> Cardinality </th>
 * 		<th> Can be Dynamic </th>
 * 		<th> Can take expression </th>
 * 		<th> Default value </th>
 * 		<th> Description </th>
 * 	</tr>
 *
 * 	<!-- types -->
 * 	<tr>
 * 		<td> String </td>
 * 		<td> dataformatas </td>
 * 		<td> ? </td>
 * 		<td> true </td>
 * 		<td> true </td>
 * 		<td> - </td>
 * 		<td colspan="1"> The format of the data returned by expression. Special formating of the </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> id </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> Unique identifier for the &lt;label&gt; tag </td>
 * 	</tr>
 * 	</table>
 *
 * <table border="1">
 * 	<!-- column headers -->
 * 	<tr>
 * 		<th> Variable Name </th>
 * 		<th> Attribute Name </th>
 * 		<th> Cardinality </th>
 * 		<th> Can be Dynamic </th>
 * 		<th> Can take expression </th>
 * 		<th> Default value </th>
 * 		<th> Description </th>
 * 	</tr>
 *
 * 	<tr>
 * 		<td> css </td>
 * 		<td> class </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> style </td>
 * 		<td> style </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	</table>
 *
 * <a name="attributes"></a>
 * <b><font color="blue">Attributes</font></b>
 * <table border="1">
 * 	<!-- column headers -->
 * 	<tr>
 * 		<th> Variable Name </th>
 * 		<th> Attribute Name </th>
 * 		<th> Cardinality </th>
 * 		<th> Can be Dynamic </th>
 * 		<th> Can take expression </th>
 * 		<th> Default value </th>
 * 		<th> Description </th>
 * 	</tr>
 *
 * 	<tr>
 * 		<td> String </td>
 * 		<td> tabIndex </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	</table>
 *
 * <a name="events"></a>
 * <b><font color="blue">Client Side Event Handling</font></b>
 * <table border="1">
 * 	<!-- column headers -->
 * 	<tr>
 * 		<th> Variable Name </th>
 * 		<th> Attribute Name </th>
 * 		<th> Cardinality </th>
 * 		<th> Can be Dynamic </th>
 * 		<th> Can take expression </th>
 * 		<th> Default value </th>
 * 		<th> Description </th>
 * 	</tr>
 *
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onClick </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onDblClick </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onKeyDown </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onKeyPress </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onKeyUp </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onMouseDown </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onMouseMove </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onMouseOut </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onMouseOver </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	<tr>
 * 		<td> String </td>
 * 		<td> onMouseUp </td>
 * 		<td> ? </td>
 * 		<td> false </td>
 * 		<td> false </td>
 * 		<td> - </td>
 * 		<td colspan="1"> - </td>
 * 	</tr>
 * 	</table>
 *
 * @jpf.tag
 *      type="transparent"
 */
public class Label
    extends AbstractBaseTag
    implements Formattable
{
    //==========================================================================
    // Private Static Members
    //==========================================================================

    private static final Debug debug = Debug.getInstance(Label.class);
    /**
     * Text used whenever the value, or an expression default, resolves to null.
     */
    private static final String DEFAULT_NULL_TEXT = "";

    //==========================================================================
    // Private Members
    //==========================================================================

    private String defaultValue = null;
    /**
     * Holds the default already resolved when the attribute was set. For an expression this is the
     * evaluated object, otherwise the literal text. It stays null only when the default is null or
     * never set.
     */
    private Object defaultValueResults = null;
    /**
     * True when the default was not an expression. doEndTag then writes it with toString and
     * bypasses the formatters.
     */
    private boolean defaultLiteral = false;
    private String id = null;
  
    //==========================================================================
    // Protected Members
    //==========================================================================

    /**
     * An list of objects which implement the
     * {@link com.bea.wlw.netui.tags.html.FormatTag.Formatter} interface
     *
     * @see com.bea.wlw.netui.tags.html.FormatTag.Formatter
     */
    protected ArrayList formatters = null;

    /**
     * This variable is used when <code>setDataformatas()</code> is called
     */
    protected String dataformatas = null;

    /**
     * The object to render, chosen in doEndTag from the value, the default, or the empty string.
     */
    protected Object labelObject = null;
    protected String value = null;

    //==========================================================================
    // AbstractTag Implementation
    //==========================================================================

    /**
     * Internal method used for error processing
     */
    public String getTagName()   { return "Label"; }

    //==========================================================================
    // Public Methods
    //==========================================================================

    /** 
     * Sets the value of the dataformatas attribute rendered on the span.
     * @jpf:attribute
     *      type="String"
     *      default="o"
     *      tagtypes="dynamic-attribute"
     *      exthtmlattrs
     *      required="false"
     */
    public void setDataformatas(String dataformatas)
    {
        this.dataformatas = dataformatas;
    }

    /**
     * Gets the value of the dataformatas attribute.
     *
     * @return String The value of the dataformatas attribute.
     */
    public String getDataformatas()
    {
        return this.dataformatas;
    }

    /**
     * Gets the default text to create when value is an expression that
     * results in null.
     * @return deflautValue
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Sets the default text to create when <code>value</code> is an expression
     * that resolves to null (e.g. an expression for a field that isn't defined).
     * If no <code>defaultValue</code> is defined, the resultant label will
     * be set to the empty string  ("").
     * @jpf:attribute
     *   type="String|java.lang.Object"
     *   expressionSupport="none"
     *   required="false"
     *   rtexprvalue="true"
     *
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
        // The default is resolved here, when the attribute is set, and not in doEndTag. doEndTag
        // only chooses between this stored result and the value.
        this.defaultValueResults = evaluateDefaultValueExpression();
        this.defaultLiteral = false;
        // evaluateDefaultValueExpression returns null only for a non-expression, because an
        // expression that resolves to null yields the empty string. So this branch always means
        // the default is literal text.
        if (defaultValueResults == null)
        {
            this.defaultValueResults = defaultValue;
            this.defaultLiteral = true;
        }
    }
    
    /**
     * Returns the evaluated default for an expression, with the empty string for a null result.
     * Returns null for anything that is not an expression, which the caller treats as the literal
     * marker.
     */
    private Object evaluateDefaultValueExpression()
    {
        if (isExpression(defaultValue))
        {
            Object o = evaluateExpression(defaultValue, "defaultValue");
            if (o == null)
            {
                o = DEFAULT_NULL_TEXT;
            }
            return o;
        }
        return null;
    }

    /**
     * Returns the id of the label span tag that will be generated.
     * @return The id of the label span tag that will be generated.
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Sets the value of the id attribute of the the label span tag that
     * will be generated.
     * @jpf:attribute
     *      type="String"
     *      expressionSupport="none"
     *      description="Identifies the enclosing span tag of the label tag."
     * @param id The value for the id attribute of the label html tag.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * This attribute expects the output of a value, and can take an
     * expression.  The web application will evaluate the expression, get the
     * output, and push it into a Format object to produce the proper output.
     * @jpf:attribute
     *      type="String"
     *      expressionSupport="full"
     *      required="true"
     *      description="Resolves to the data to display"
     *
     * @param value The expression that will resolve to the data to display.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns the expression that will resolve to the data to display.
     * @return The expression that will resolve to the data to display.
     */
    public String getValue()
    {
        return this.value;
    }

    //==========================================================================
    // Tag Lifecycle
    //==========================================================================

    public int doStartTag()
        throws JspException
    {
        // the ArrayList to hold the formatters. It is used in addFormatter()
        formatters = new ArrayList();
        
        // The list is replaced on every start, so formatters from an earlier use of this handler
        // do not carry over. Nested format tags add to it while the body is buffered. addFormatter
        // relies on this list existing, so it cannot be called before doStartTag.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Picks the object to show and renders a span with id, tabindex, dataformatas, style/class and
     * event attributes, in that order. It then formats the text and writes it. Errors at any stage
     * are reported instead of the span, and the page always continues.
     */
    public int doEndTag()
        throws JspException
    {
        boolean usingDefault = false;
        
        // detect if the attribute is an expression
        if (containsExpression(value))
        {
            Object val = evaluateExpression(value, "value");
            if (val!=null) labelObject = val;
            else
            {
                // defaultValueResults is non-null whenever a non-null default was set. So the
                // empty-string branch is reached only when there is no default.
                if (defaultValueResults != null)
                {
                    labelObject = defaultValueResults;
                    usingDefault = true;
                }
                else
                {
                    if (debug.ON)
                    {
                        debug.out("Label: expression " + value + " resolved to null, using empty string.");
                    }
                    labelObject = DEFAULT_NULL_TEXT;
                }
            }
        }
        else labelObject = value;
        
        // if there are errors, don't keep processing
        if (hasErrors())
        {
            // Errors from evaluation are reported before any markup is built, so no partial span
            // is written.
            reportErrors();
            return EVAL_PAGE;
        }

        try
        {
            // use a string buffer to store the intermediate information
            StringBuffer results = new StringBuffer("<span");
            
            // insert the valius attributes
            if (id != null)
            {
                results.append(" id=\"");
                results.append(id);
                results.append("\"");
            }
            // Group 0 holds tabindex, group 1 style and class, and group 2 the event handlers.
            // These indexes must match the ones used by the setters below.
            results.append(renderAttributes(0));
            if (dataformatas != null)
            {
                results.append(" dataformatas=\"");
                results.append(dataformatas);
                results.append("\"");
            }
            results.append(renderAttributes(1));
            results.append(renderAttributes(2));
            
            // create the span to display at runtime
            results.append(">");
          
            String labelText = null;
            // A literal default is written as given and skips the formatters. An evaluated default
            // or value goes through them. For example, a literal default "n/a" is never handed to
            // a number formatter.
            if (usingDefault && defaultLiteral)
            {
                labelText = labelObject.toString();
            }
            else
            {
                labelText = formatText(labelObject);
            }
            // formatText returns null only when labelObject is null. The label is then written
            // empty after a warning.
            if (labelText == null)
            {
                Logger.warn(Bundle.getString("Tags_LabelExpressionNull", value), getClass());
                labelText = DEFAULT_NULL_TEXT;
            }
            // Filtering comes after formatting, so formatter output is filtered too, and a lone
            // space becomes &nbsp;.
            results.append(filter(labelText));

            results.append("</span>");
            
            // Formatters register errors instead of throwing, so errors are checked again after
            // formatting. When any exist, the built span is dropped and the errors are reported in
            // its place.
            if (hasErrors())
            {
                reportErrors();
                return EVAL_PAGE;
            }
            write(results.toString());
        }
        catch(Exception e)
        {
            // Any exception while building or writing is logged and swallowed. The span is not
            // written and the page continues.
            Logger.error(Bundle.getString("Tags_Exception", e), getClass());
            e.printStackTrace();
        }

        return EVAL_PAGE;
    }

    /**
     * Clears every attribute and derived field so a reused handler starts from the same state as a
     * new one.
     */
    public void release()
    {
        super.release();

        defaultValue = null;
        defaultValueResults = null;
        defaultLiteral = false;
        id = null;
        formatters = null;
        dataformatas = null;
        labelObject = null;
        value = null;
    }

    //==========================================================================
    // Formattable Implementation
    //==========================================================================

    //
    // methods from the Formattable interface
    //
    public void addFormatter(FormatTag.Formatter formatter)
    {
        // Called by nested format tags between doStartTag and doEndTag. Formatters run in the
        // order they are added.
        formatters.add(formatter);
    }

    /**
     * Runs each formatter on the result of the previous one. Returns null for null input.
     */
    protected String formatText(Object text)
    {
        if (text == null) 
        {
            return null;
        }
        // loop through the list of formatters, formatting text with each one in the order
        // added; a failing formatter registers an error and the rest still run.
        for (int i=0; i<formatters.size(); i++)
        {
            FormatTag.Formatter currentFormatter = (FormatTag.Formatter)formatters.get(i);
            try
            {
                // On a JspException, text keeps its last good value and is passed unchanged to the
                // next formatter. For example, with formatters A, B and C where B fails, C
                // receives A's output.
                text = currentFormatter.format(text);
            }
            catch(JspException e)
            {
                registerTagError(e.getMessage());
            }
        }
        
        return text.toString();
    }

    //==========================================================================
    // AbstractBaseTag overrides
    //==========================================================================

    protected String filter(String value)
    {
        if (value == null)  {
            return null;
        }

        // Only a string that is exactly one space is replaced. Strings such as "  " or " a" go on
        // to the inherited filter.
        if (value.equals(" ")) {
            return "&nbsp;";
        }

        return super.filter(value);
    }

    //==========================================================================
    // Generic Attributes pre-defined for the HTML Specification
    //==========================================================================
    
    /**
     * @jpf:tagattr
     *   name="tabIndex"
     *   description="The position of the current element in the tabbing order
     *       for the current document. This value must be a number between 0
     *       (zero) and 32767. The tab order defines the order in which elements
     *       receive focus when navigating by the keyboard."
     *   type="attribute"
     *   defaultvalue=""
     *   expressionSupport="full"
     */
    public void setTabindex(String tabindex)
    {
        // Group 0 is rendered right after id, so tabindex comes before dataformatas.
        registerAttribute(0, "tabindex", tabindex);
    }
    
    /**
     *   Returns the tabIndex of the current tag.
     * 
     *   @return tabIndex attribute
     */    
    public String getTabindex()
    {
        return(getAttribute(0, "tabindex"));
    }

	// =================================
	// DHTML attributes (style/styleClass)

    /**
     * @jpf:tagattr
     *   name="style"
     *   description="CSS style definition"
     *   type="attribute"
     *   expressionSupport="full"
     */
    public void setStyle(String s)
    {
        // Group 1 is rendered after dataformatas. Style and class share this group.
        registerAttribute(1, "style", s);
    }
    
    /**
     *   Returns the string containing CSS style definition.
     * 
     *   @return style attribute
     */
    public String getStyle()
    {
        return(getAttribute(1, "style"));
    }
    
    /**
     * @jpf:tagattr
     *   name="styleClass"
     *   description="A style class for this component."
     *   type="attribute"
     *   expressionSupport="full"
     */
    public void setStyleClass(String s)
    {
        registerAttribute(1, "class", s);
    }

    /**
     *   Returns the name of the CSS cass that is used by this component.
     * 
     *   @return class attribute
     */
    public String getStyleClass()
    {
        return(getAttribute(1, "class"));
    }
    
    // =================================
	// Event methods
	
	/**
	 *   Returns the client-side Javascript that is associated with
     *   clicking on this component.
     * 
     *   @return @{link String} containing the Javascript
     */
    public String getOnClick()
	{
		return(getAttribute(2, "onclick"));
	}
	
    /**
     * @jpf:tagattr
     *   name="onClick"
     *   description="this handler is called when the user clicks on the input element"
     *   type="attribute"
     *   rtexprvalue="true"
     */
    public void setOnClick(String onclick)
	{
		// Group 2 is rendered last, and every event handler attribute is registered in it.
		registerAttribute(2, "onclick", onclick);
	}
	
	/**
     *  Returns the client-side Javascript that is associated with
	 *  double-clicking on this component.
	 *
	 *  @return {@Link String} containing the Javascript
	 */
	public String getOnDblClick()
	{
		return(getAttribute(2, "ondblclick"));
	}
	
	/**
	 *  this handler is called when the user double clicks on the input element
     *  name="onDblClick"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnDblClick(String ondblclick)
	{
		registerAttribute(2, "ondblclick", ondblclick);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with
	 *   a key being pressed down.
	 *
	 *   @return {@link String} containing the Javascript
	 */
	public String getOnKeyDown()
	{
		return(getAttribute(2, "onkeydown"));
	}
	
	/**
	 *  this handler is called when the user presses down on a key while the input
	 *  element has focus
     * @jpf:tagattr
     *   name="onKeyDown"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnKeyDown(String onkeydown)
	{
		registerAttribute(2, "onkeydown", onkeydown);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with
     *   a key being pressed down.
     * 
     *   @return @{link String} containing the javascript handler
     */
	public String getOnKeyPress()
	{
		return(getAttribute(2, "onkeypress"));
	}
	
	/**
	 * this handler is called when the user presses a key while the input element
	 * has focus
     * @jpf:tagattr
     *   name="onKeyPress"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnKeyPress(String onkeypress)
	{
		registerAttribute(2, "onkeypress", onkeypress);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with
     *   a key being released;
     *
     *   @return @{link String} containing tje javascript
     */
	public String getOnKeyUp()
	{
		return(getAttribute(2, "onkeyup"));
	}
	
	/**
	 * this handler is called when the user releases a key while the input element
	 * has focus
     * @jpf:tagattr
     *   name="onKeyUp"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnKeyUp(String onkeyup)
	{
		registerAttribute(2, "onkeyup", onkeyup);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with a mouse
	 *   button being pressed down over this element
	 *  
	 *   @return @{link String} containing the javascript
	 */
	public String getOnMouseDown()
	{
		return(getAttribute(2, "onmousedown"));
	}
	
	/**
	 * this handler is called when the user presses a mouse button while the
	 * pointer is over the input element.
     * @jpf:tagattr
     *   name="onMouseDown"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnMouseDown(String onmousedown)
	{
		registerAttribute(2, "onmousedown", onmousedown);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with a mouse
	 *   being moved over this element
	 *  
	 *   @return @{link String} containing the javascript
	 */
	public String getOnMouseMove()
	{
		return(getAttribute(2, "onmousemove"));
	}
	
	/**
	 * this handler is called when the user moves the mouse while the cursor is
	 * over the input element. Fired continuously as the mouse pointer moves
     * @jpf:tagattr
     *   name="onMouseMove"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnMouseMove(String onmousemove)
	{
		registerAttribute(2, "onmousemove", onmousemove);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with a mouse
	 *   being moved off of  this element
	 * 
	 * @return @{link String} containing the javascript
	 */
	public String getOnMouseOut()
	{
		return(getAttribute(2, "onmouseout"));
	}
	
	/**
	 * this handler is called when the user moves the mouse away from the input
	 * element
     * @jpf:tagattr
     *   name="OnMouseOut"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnMouseOut(String onmouseout)
	{
		registerAttribute(2, "onmouseout", onmouseout);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with a mouse
	 *   being moved onto this element
	 *
	 *   @return @{link String} containing the javascript
	 */
	public String getOnMouseOver()
	{
		return(getAttribute(2, "onmouseover"));
	}
	
	/**
	 * this handler is called when the user moves the mouse onto the input element
     * @jpf:tagattr
     *   name="onMouseOver"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnMouseOver(String onmouseover)
	{
		registerAttribute(2, "onmouseover", onmouseover);
	}
	
	/**
	 *   Returns the client-side Javascript that will associated with a mouse
	 *   button being released over this element
	 *  
	 *   @return @{link String} containing the javascript
	 */
	public String getOnMouseUp()
	{
		return(getAttribute(2, "onmouseup"));
	}
	
	/**
	 *  this handler is called when the user releases a mouse button while the
	 *  pointer is over the input element
     * @jpf:tagattr
     *   name="onMouseUp"
     *   type="attribute"
     *   rtexprvalue="true"
	 */
	public void setOnMouseUp(String onmouseup)
	{
		registerAttribute(2, "onmouseup", onmouseup);
	}
}
