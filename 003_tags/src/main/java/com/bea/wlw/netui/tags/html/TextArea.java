package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.DefaultableDataSourceTag;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * <p>
 * <code>TextArea</code> represents a multiline text entry form field.
 * The text field can be put into a read-only state by using the 'readonly'
 * attribute, or disabled by using the 'disabled' attribute.
 * </p>
 * @jpf:tag  name="textArea" description="Text Area Tag" 
 * 			renderScriptlet="false"
 */
public class TextArea extends DefaultableDataSourceTag implements Formattable
{
	private static final Debug debug = Debug.getInstance( TextArea.class );

	public String getTagName()
	{
		return "TextArea";
	}
	private static final String TEXTAREA_PREFIX_KEY = "textarea_key";

	// the cols
	/** @common:attribute */
	protected String cols = null;
	/**
	 * @jpf:tag-attribute  required="false" rtexprvalue="true"
	 *      description="The number of columns of the textArea control.
	 *		default: none specified"
	 */
	public String getCols()
	{
		return cols;
	}
	public void setCols( String cols )
	{
		this.cols = cols;
	}

	// the disabled flag
	/** @common:attribute */
	protected boolean disabled = false;
	/**
	 * @jpf:tag-attribute  type="java.lang.Boolean"
	 *      rtexprvalue="true" description="Disable the field (controls
	 *		if the field is enabled on the screen). default: 'false'"
	 */
	public boolean getDisabled()
	{
		return disabled;
	}
	public void setDisabled( boolean disabled )
	{
		this.disabled = disabled;
	}

	// the readonly attr
	/** @common:attribute */
	protected boolean readonly = false;
	/**
	 * @jpf:tag-attribute  type="java.lang.Boolean"
	 *      rtexprvalue="true"
	 *		description="Marks this text field as read-only.  default: 'false'"
	 */
	public boolean getReadonly()
	{
		return readonly;
	}
	public void setReadonly( boolean readonly )
	{
		this.readonly = readonly;
	}

	// row formatting
	/** @common:attribute */
	protected String rows = null;
	/**
	 * @jpf:tag-attribute  required="false" rtexprvalue="true"
	 *       description="The number of visible rows of the textArea control."
	 */
	public String getRows()
	{
		return rows;
	}
	public void setRows( String rows )
	{
		this.rows = rows;
	}

	protected ArrayList formatters = null;

	// id attribute on the textarea for accessibility
	private String tagId = null;
	
	/**
	 * Gets the unique value of id for this tag.
	 * @return Returns the value of id for this tag.
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String"
	 *                    acceptsNull="false"
	 *                    description="The Id attribute to be applied to the textarea."
	 */
	public String getTagId()
	{
		return tagId;
	}

	/**
	 * @param tagId The value of id for this tag.
	 */
	public void setTagId(String tagId)
	{
		this.tagId = tagId;
	}



	public int doStartTag() throws JspException
	{
		// A new list is created on every invocation so that a reused handler drops the formatters
		// from its last use. Nested format tags add themselves through addFormatter, which depends
		// on this list existing.
		formatters = new ArrayList();
		// The body has to be evaluated so that nested formatters are registered before doEndTag
		// formats the text.
		return EVAL_BODY_TAG;
	}

	public int doEndTag() throws JspException {
        // setup our object so we can see we don't have an empty object
        Object textObject = null; // assume default. (non-present)

        // An error from evaluating the data source is reported in place of the control. EVAL_PAGE
        // keeps the rest of the page rendering.
        Object val = this.evaluateDataSource();

        if( hasErrors( ) )
        {
            reportErrors();
            return EVAL_PAGE;
        }

        // we found something and the wrapper returned to us this object.
        if( val != null )
            textObject = val;
        else
            textObject = "";

        StringBuffer results = new StringBuffer( "<textarea" );

        // Group 0 holds tabindex and is written before name. Groups 1 and 2 (style, then event
        // handlers) follow the flags further down.
        results.append( this.renderAttributes( 0 ) );
        if( this.getDataSource() != null )
        {
            results.append(" name=\"");
            // doNaming can register an error. The check happens before anything is written, so on
            // failure the partly built buffer is simply discarded.
            results.append(this.doNaming());
            if(this.hasErrors())
            {
                reportErrors();
                return EVAL_PAGE;
            }
            results.append("\"");

        }


        if( rows != null )
        {
            results.append( " rows=\"" );
            results.append( rows );
            results.append( "\"" );
        }
        
        if( cols != null )
        {
            results.append( " cols=\"" );
            results.append( cols );
            results.append( "\"" );
        }

		// id attribute for accessibility
		if (tagId != null)
       	{
    		// The id is registered with the enclosing form, when there is one, and with the page.
    		// Both map it to the same generated name that is used for the name attribute.
    		Form parentForm = this.getNearestForm();
    		if( parentForm != null )
    			parentForm.addTagID( tagId, doNaming( ) );

    		this.addHtmlTagId( tagId, doNaming() );
       	}
		
		// readonly and disabled are boolean HTML attributes written with no value; their presence
		// alone turns them on.
		if ( readonly )
        {
            results.append( " readonly" );
        }
        
        if ( disabled )
        {
            results.append( " disabled" );
        }

        // write the style attributes and the registered event handlers
        results.append(this.renderAttributes(1));
        results.append(this.renderAttributes(2));
        
        results.append(">");

        // textObject cannot be null at this point, so in practice the default replaces the bound
        // value only when that value is empty. For example, a data source that yields "" is
        // replaced by the default value before formatting.
        if(textObject == null || textObject.toString().length()==0)
            textObject = this.evaluateDefaultValue( );
        // Formatting runs before filtering, so formatters see the bound or default object and
        // filter sees the formatted string. Any formatter error suppresses the whole control.
        String text = formatText( textObject );
        if( this.hasErrors() )
        {
            this.reportErrors();
            return EVAL_PAGE;
        }
        // now, filter the text
        if(text != null) text = filter(text);
        // A null result still produces an empty element rather than the word null.
        if( text == null ) text = "";
        results.append( text );

        results.append( "</textarea>" );
        write(results.toString());
        return EVAL_PAGE;
    }


	/**
	 * Resets every attribute to its default, including the formatter list, so a reused handler
	 * starts clean.
	 */
	public void release()
	{
		super.release();
		cols = null;
		disabled = false;
		readonly = false;
		rows = null;
		formatters = null;
		tagId	= null;
	}
	public void addFormatter( FormatTag.Formatter formatter )
	{
		// The list is only created in doStartTag, so nested format tags can add formatters only
		// after the start tag has run.
		formatters.add( formatter );
	}
	/**
	 * Applies formatters in the order they were added, each one taking the previous output: with A
	 * then B, the result is B(A(value)). A formatter that throws registers an error and leaves the
	 * value unchanged for the next one; callers check hasErrors() afterwards. A null input returns
	 * null without running any formatter.
	 */
	protected String formatText( Object text )
	{
		// test for the null case FIRST
		if( text == null )
			return null;

		for( int i = 0; i < formatters.size(); i++ )
		{
			FormatTag.Formatter currentFormatter = (FormatTag.Formatter) formatters.get( i );
			try
			{
				text = currentFormatter.format( text );
			}
			catch( JspException e )
			{
				this.registerTagError( e.getMessage() );
			}
		}
		return text.toString();
	}

	// GlobalAttributeSection

	/** @common:attribute  */
	public void setTabindex( String tabindex )
	{
		registerAttribute( 0, "tabindex", tabindex );
	}

	/**
	 * The tab order of this element.
	 *
	 * @return <code>String</code> representing the tabindex attribute.
	 * @jpf:tag-attribute required="false" rtexprValue="false"
	 *                    type="java.lang.Int"
	 *                    acceptsNull="false"
	 */
	public String getTabindex()
	{
		return getAttribute( 0, "tabindex");
	}

	/** @common:attribute  */
	public void setStyle( String style )
	{
		registerAttribute( 1, "style", style );
	}

	/**
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String"
	 *                    acceptsNull="false"
	 *                    description="The style attribute"
	*/
	public String getStyle()
	{
		return getAttribute( 1, "style");
	}

	/** @common:attribute  */
	public void setStyleClass( String styleClass )
	{
		registerAttribute( 1, "class", styleClass );
	}

	/**
	 * @jpf:tag rtexprvalue="true"
	 *				-- description="The style class attribute"
	 */
	public String getStyleClass()
	{
		return getAttribute( 1, "class");
	}

	// GlobalEventHandlerSection

	/** The onclick event occurs when the pointing device button is clicked over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnClick()
	{
		return getAttribute(2, "onclick");
	}
	/** The onclick event occurs when the pointing device button is clicked over an element.
	 * @param <p><code>String</code> representing the event attribute</p>  */
	public void setOnClick( String onclick )
	{
		registerAttribute( 2, "onclick", onclick );
	}
	/** The ondblclick event occurs when the pointing device button is double clicked over an element.
	 * @return  <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnDblClick()
	{
		return getAttribute(2, "ondblclick");
	}
	/** The ondblclick event occurs when the pointing device button is double clicked over an element.
	 * @param ondblclick <code>String</code> representing the event attribute
	 * @common.attribute
	 */
	public void setOnDblClick( String ondblclick )
	{
		registerAttribute( 2, "ondblclick", ondblclick );
	}
	/** The onkeydown event occurs when a key is pressed down over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyDown()
	{
		return getAttribute(2, "onkeydown");
	}
	/** The onkeydown event occurs when a key is pressed down over an element.
	 * @param onkeydown <code>String</code> representing the event attribute
	 */
	public void setOnKeyDown( String onkeydown )
	{
		registerAttribute( 2, "onkeydown", onkeydown );
	}
	/** The onkeypress event occurs when a key is pressed and released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyPress()
	{
		return getAttribute(2, "onkeypress");
	}
	/** The onkeypress event occurs when a key is pressed and released over an element.
	 * @param onkeypress <code>String</code> representing the event attribute
	 */
	public void setOnKeyPress( String onkeypress )
	{
		registerAttribute( 2, "onkeypress", onkeypress );
	}
	/** The onkeyup event occurs when a key is released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyUp()
	{
		return getAttribute(2, "onkeyup");
	}
	/** The onkeyup event occurs when a key is released over an element.
	 * @param onkeyup <code>String</code> representing the event attribute
	 */
	public void setOnKeyUp( String onkeyup )
	{
		registerAttribute( 2, "onkeyup", onkeyup );
	}
	/** The onmousedown event occurs when the pointing device button is pressed over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseDown()
	{
		return getAttribute(2, "onmousedown");
	}
	/** The onmousedown event occurs when the pointing device button is pressed over an element.
	 * @param onmousedown <code>String</code> representing the event attribute
	 */
	public void setOnMouseDown( String onmousedown )
	{
		registerAttribute( 2, "onmousedown", onmousedown );
	}
	/** The onmousemove event occurs when the pointing device is moved while it is over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseMove()
	{
		return getAttribute(2, "onmousemove");
	}
	/** The onmousemove event occurs when the pointing device is moved while it is over an element.
	 * @param onmousemove <code>String</code> representing the event attribute
	 */
	public void setOnMouseMove( String onmousemove )
	{
		registerAttribute( 2, "onmousemove", onmousemove );
	}
	/** The onmouseout event occurs when the pointing device is moved away from an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseOut()
	{
		return getAttribute(2, "onmouseout");
	}
	/** The onmouseout event occurs when the pointing device is moved away from an element.
	 * @param onmouseout <code>String</code> representing the event attribute
	 */
	public void setOnMouseOut( String onmouseout )
	{
		registerAttribute( 2, "onmouseout", onmouseout );
	}
	/** The onmouseover event occurs when the pointing device is moved onto an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseOver()
	{
		return getAttribute(2, "onmouseover");
	}
	/** The onmouseover event occurs when the pointing device is moved onto an element.
	 * @param onmouseover <code>String</code> representing the event attribute
	 */
	public void setOnMouseOver( String onmouseover )
	{
		registerAttribute( 2, "onmouseover", onmouseover );
	}
	/** The onmouseup event occurs when the pointing device button is released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseUp()
	{
		return getAttribute(2, "onmouseup");
	}
	/** The onmouseup event occurs when the pointing device button is released over an element.
	 * @param onmouseup <code>String</code> representing the event attribute
	 */
	public void setOnMouseUp( String onmouseup )
	{
		registerAttribute( 2, "onmouseup", onmouseup );
	}

	//	FocusEventSection

	/** A blur event occurs when an element loses focus either by the pointing
	     * device or by tabbing navigation.
	     *
	     * @return <code>String</code> representing the event attribute
	     * @jpf:tag-attribute required="false" rtexprValue="true"
	     *                    type="java.lang.String"
	*/
	public String getOnBlur()
	{
		return getAttribute(2, "onblur");
	}
	/** A blur event occurs when an element loses focus either by the pointing
	     * device or by tabbing navigation.
	     *
	     * @param <p><code>String</code> representing the event attribute
	*/
	public void setOnBlur( String onblur )
	{
		registerAttribute( 2, "onblur", onblur );
	}
	public String getOnFocus()
	{
		return getAttribute(2, "onfocus");
	}
	public void setOnFocus( String onfocus )
	{
		registerAttribute( 2, "onfocus", onfocus );
	}
	public String getOnChange()
	{
		return getAttribute(2, "onchange");
	}
	public void setOnChange( String onchange )
	{
		registerAttribute( 2, "onchange", onchange );
	}
	public String getOnSelect()
	{
		return getAttribute(2, "onselect");
	}
	public void setOnSelect( String onselect )
	{
		registerAttribute( 2, "onselect", onselect );
	}
}
