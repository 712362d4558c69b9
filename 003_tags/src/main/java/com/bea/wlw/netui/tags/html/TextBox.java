package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.DefaultableDataSourceTag;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * <p>A tag that renders an HTML text input field bound to the value of its
	'dataSource' attribute.<br><br>
	<div>
			<b>Note:</b>
			By default, the type is "text", but this can be overriden
			by specifying a 'password' type, and the field will be rendered
			as a password text box.<br><br>
	</div>
 * </p>
 * @jpf:tag name="textBox" description="An HTML InputBox tag, with Form support." renderScriptlet="false"

 */
public class TextBox extends DefaultableDataSourceTag implements Formattable {
	private static final Debug debug = Debug.getInstance( TextBox.class );

	public String getTagName() {
		return "TextBox";
	}

	/**
	 * This never returns null. A present default becomes its string form and a missing default
	 * becomes "", which is why doEndTag can cast the result to String.
	 */
	protected Object evaluateDefaultValue( ) {
		Object result = super.evaluateDefaultValue( );
		if(result!=null){
			return result.toString();
		}
		return "";
	}

	/**
	 * @common:attribute
	 */
	private String maxlength = null;
	/**
	 * @return The maximum length of the text field
	 * @jpf:tag-attribute rtexprvalue="true" type="java.lang.Int" -- required="false" description="The maximum length of the text box input field"
	 */
	public String getMaxlength() {
		return maxlength;
	}
	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}


	/**
	 * @common:attribute
	 */
	private boolean password = false;
	/**
	 * @return whether or not this field is a password field
	 * @jpf:tag-attribute -- description="whether or not this field is a password field (masked text)"
	 * @jpf:tag-attribute rtexprvalue="true" -- rtexprvalue="true" type="java.lang.Boolean" required="false"
	 */
	public boolean getPassword() {
		return password;
	}
	public void setPassword(boolean password) {
		this.password = password;
	}


	/**
	 * @common:attribute
	 */
	protected boolean readonly = false;
	/**
	 * @jpf:tag-attribute  type="java.lang.Boolean"
	 *                    rtexprvalue="true"
	 *      description="Marks this text field as read-only.  default:
	 *		'false'"
	 */
	public boolean getReadonly() {
		return readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}


	/**
	 * @common:attribute
	 */
	protected String size = null;
	/**
	 * @return size of the text field in the UI
	 * @jpf:tag-attribute description="The size of the text field to show in the UI"
	 * @jpf:tag-attribute rtexprvalue="true" type="java.lang.Int" -- required="false"
	 */
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}


	private Object textObject = null;


	protected ArrayList formatters;

	// id attribute on the input for accessibility
	private String tagId = null;

	/**
	 * Gets the unique value of id for this tag.
	 * @return Returns the value of id for this tag.
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String"
	 *                    acceptsNull="false"
	 *                    description="The id attribute for the text field"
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






	/**
	 * Prepares the list of formatters that nested format tags add themselves to.
	 * @return EVAL_BODY_TAG so that the body is evaluated
	 * @throws javax.servlet.jsp.JspException
	 */
	public int doStartTag() throws JspException {
		// A new list is created per invocation so that formatters from a reused handler's previous
		// use are dropped. addFormatter depends on this list existing.
		formatters = new ArrayList();
		// the body must be evaluated so that nested formatters are registered
		// before doEndTag() is processed
		return EVAL_BODY_TAG;
	}

	/**
	 * coalesces the values specified into a single string ready to be written to the response stream
	 * @exception javax.servlet.jsp.JspException If a problem occurs writing to the response stream
	 *
	 * @return EVAL_PAGE to continue evaluating the page
	 */
	public int doEndTag() throws JspException {
		// An error from evaluating the data source is reported in place of the input. EVAL_PAGE
		// keeps the rest of the page rendering.
		textObject = this.evaluateDataSource( );

		if( hasErrors() )
        {
            reportErrors();
            return EVAL_PAGE;
        }

		if(textObject==null) textObject = "";

		// The type is text unless password is set. The bound value is written into the value
		// attribute in either case.
		StringBuffer results = new StringBuffer("<input type=");
		if(password) results.append("\"password\"");
		else
			results.append("\"text\"");

		// Group 0 holds tabindex and is written right after type. Groups 1 and 2 (style, then
		// event handlers) come after readonly.
		results.append( this.renderAttributes( 0 ) );
		// The assert only fires when assertions are enabled. Otherwise a missing data source just
		// leaves out the name attribute.
		assert this.getDataSource()!=null;
		if(this.getDataSource()!=null) {
			results.append(" name=\"");
			results.append(this.doNaming());
			results.append("\"");
            // doNaming can register an error. Returning here writes nothing for this control, and
            // the partly built buffer is dropped.
            if(this.hasErrors())
            {
                reportErrors();
                return EVAL_PAGE;
            }
		}
		
		// id attribute for accessibility
		if (this.getTagId() != null)
       	{
    		// The id is registered with the enclosing form, when there is one, and with the page.
    		// Both map it to the same generated name that is used for the name attribute.
    		Form parentForm = this.getNearestForm();
    		if( parentForm != null )
    			parentForm.addTagID( tagId, doNaming( ) );

    		this.addHtmlTagId( tagId, doNaming() );
       	}

		// maxlength and size are appended exactly as given; they are neither escaped nor checked
		// as numbers.
		if (maxlength!=null) {
			results.append(" maxlength=\"");
			results.append(maxlength);
			results.append("\"");
		}

		if (size!=null) {
			results.append(" size=\"");
			results.append(size);
			results.append("\"");
		}

		// now do the coallation
		results.append(" value=\"");
		// The default replaces the bound value only when that value is empty. The override of
		// evaluateDefaultValue always returns a String, so this cast holds. For example, a bound
		// value of "" with a default of "0" yields "0" as the value before formatting.
		if(textObject==null || textObject.toString().length()==0)
			textObject = (String) this.evaluateDefaultValue();
		// Formatting runs before filtering, so formatters see the raw object and filter sees the
		// formatted string. Any formatter error suppresses the whole input.
		String text = formatText(textObject);

		if( this.hasErrors() )
        {
            this.reportErrors();
            return EVAL_PAGE;
        }
		// now, filter the text
		if(text!=null) text = filter(text);
		// A null result still produces value="" rather than the word null.
		if( text == null )text = "";
		results.append(text);

		results.append("\"");

        // readonly is written with an explicit value, after the value attribute.
        if ( this.readonly )
        {
            results.append( " readonly=\"true\"" );
        }

		// write the style attributes and the registered event handlers
        results.append(this.renderAttributes(1));
        results.append(this.renderAttributes(2));

		// The input element is self-closing and has no body; nested tags only contribute
		// formatters.
		results.append("/>");


		write(results.toString());
		return EVAL_PAGE;
	}

	/**
	 * Resets every attribute and the cached textObject to their defaults, so a reused handler
	 * starts clean.
	 */
	public void release() {
		super.release();
		this.formatters = null;
		readonly = false;
        size = null;
	    maxlength = null;
		textObject = null;
		password = false;
		tagId = null;

	}

	/**
	 * Adds a FormatTag to the list of formatters to handle this body content
	 * @param formatter
	 */
	public void addFormatter( FormatTag.Formatter formatter ){
		// The list is only created in doStartTag, so nested format tags can add formatters only
		// after the start tag has run.
		formatters.add( formatter );
	}

	/**
	 * Uses the configuration of the FormatTags added to this parent tag to format the body content before it is output by the UI
	 * @param text
	 * @return the formatted text
	 */
	protected String formatText( Object text ){
		// test for the null case FIRST
		if( text == null )
			return null;

		// Formatters run in the order they were added, each taking the previous output: with A
		// then B, the result is B(A(value)). A formatter that throws registers an error and passes
		// the value on unchanged. A null input returns null before this loop runs.
		for( int i = 0; i < formatters.size(); i++ ){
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
	public void setTabindex( String tabindex ){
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
	public String getTabindex(){
		return getAttribute( 0, "tabindex");
	}

	/** @common:attribute  */
	public void setStyle( String style ){
		registerAttribute( 1, "style", style );
	}

	/**
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String"
	 *                    acceptsNull="false"
	 *                    description="The style attribute"
	*/
	public String getStyle(){
		return getAttribute( 1, "style");
	}

	/** @common:attribute  */
	public void setStyleClass( String styleClass ){
		registerAttribute( 1, "class", styleClass );
	}

	/**
	 * @jpf:tag rtexprvalue="true"
	 *				-- description="The style class attribute"
	 */
	public String getStyleClass(){
		return getAttribute( 1, "class");
	}

	// GlobalEventHandlerSection

	/** The onclick event occurs when the pointing device button is clicked over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnClick(){
		return getAttribute(2, "onclick");
	}
	/** The onclick event occurs when the pointing device button is clicked over an element.
	 * @param <p><code>String</code> representing the event attribute</p>  */
	public void setOnClick( String onclick ){
		registerAttribute( 2, "onclick", onclick );
	}
	/** The ondblclick event occurs when the pointing device button is double clicked over an element.
	 * @return  <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnDblClick(){
		return getAttribute(2, "ondblclick");
	}
	/** The ondblclick event occurs when the pointing device button is double clicked over an element.
	 * @param ondblclick <code>String</code> representing the event attribute
	 * @common:attribute
	 */
	public void setOnDblClick( String ondblclick ){
		registerAttribute( 2, "ondblclick", ondblclick );
	}
	/** The onkeydown event occurs when a key is pressed down over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyDown(){
		return getAttribute(2, "onkeydown");
	}
	/** The onkeydown event occurs when a key is pressed down over an element.
	 * @param onkeydown <code>String</code> representing the event attribute
	 */
	public void setOnKeyDown( String onkeydown ){
		registerAttribute( 2, "onkeydown", onkeydown );
	}
	/** The onkeypress event occurs when a key is pressed and released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyPress(){
		return getAttribute(2, "onkeypress");
	}
	/** The onkeypress event occurs when a key is pressed and released over an element.
	 * @param onkeypress <code>String</code> representing the event attribute
	 */
	public void setOnKeyPress( String onkeypress ){
		registerAttribute( 2, "onkeypress", onkeypress );
	}
	/** The onkeyup event occurs when a key is released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnKeyUp(){
		return getAttribute(2, "onkeyup");
	}
	/** The onkeyup event occurs when a key is released over an element.
	 * @param onkeyup <code>String</code> representing the event attribute
	 */
	public void setOnKeyUp( String onkeyup ){
		registerAttribute( 2, "onkeyup", onkeyup );
	}
	/** The onmousedown event occurs when the pointing device button is pressed over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseDown(){
		return getAttribute(2, "onmousedown");
	}
	/** The onmousedown event occurs when the pointing device button is pressed over an element.
	 * @param onmousedown <code>String</code> representing the event attribute
	 */
	public void setOnMouseDown( String onmousedown ){
		registerAttribute( 2, "onmousedown", onmousedown );
	}
	/** The onmousemove event occurs when the pointing device is moved while it is over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseMove(){
		return getAttribute(2, "onmousemove");
	}
	/** The onmousemove event occurs when the pointing device is moved while it is over an element.
	 * @param onmousemove <code>String</code> representing the event attribute
	 */
	public void setOnMouseMove( String onmousemove ){
		registerAttribute( 2, "onmousemove", onmousemove );
	}
	/** The onmouseout event occurs when the pointing device is moved away from an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseOut(){
		return getAttribute(2, "onmouseout");
	}
	/** The onmouseout event occurs when the pointing device is moved away from an element.
	 * @param onmouseout <code>String</code> representing the event attribute
	 */
	public void setOnMouseOut( String onmouseout ){
		registerAttribute( 2, "onmouseout", onmouseout );
	}
	/** The onmouseover event occurs when the pointing device is moved onto an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseOver(){
		return getAttribute(2, "onmouseover");
	}
	/** The onmouseover event occurs when the pointing device is moved onto an element.
	 * @param onmouseover <code>String</code> representing the event attribute
	 */
	public void setOnMouseOver( String onmouseover ){
		registerAttribute( 2, "onmouseover", onmouseover );
	}
	/** The onmouseup event occurs when the pointing device button is released over an element.
	 * @return <code>String</code> representing the event attribute
	 * @jpf:tag-attribute required="false" rtexprValue="true"
	 *                    type="java.lang.String" */
	public String getOnMouseUp(){
		return getAttribute(2, "onmouseup");
	}
	/** The onmouseup event occurs when the pointing device button is released over an element.
	 * @param onmouseup <code>String</code> representing the event attribute
	 */
	public void setOnMouseUp( String onmouseup ){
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
	public String getOnBlur(){
		return getAttribute(2, "onblur");
	}
	/** A blur event occurs when an element loses focus either by the pointing
	     * device or by tabbing navigation.
	     *
	     * @param <p><code>String</code> representing the event attribute
	*/
	public void setOnBlur( String onblur ){
		registerAttribute( 2, "onblur", onblur );
	}
	/**
	 * @jpf:tag-attribute required="false" rtexprValue="true" type="java.lang.String" -- description="the onfocus event handler"
	 * @return the onfocus event handler
	 */
	public String getOnFocus(){
		return getAttribute(2, "onfocus");
	}
	public void setOnFocus( String onfocus ){
		registerAttribute( 2, "onfocus", onfocus );
	}
	public String getOnChange(){
		return getAttribute(2, "onchange");
	}
	public void setOnChange( String onchange ){
		registerAttribute( 2, "onchange", onchange );
	}
	public String getOnSelect(){
		return getAttribute(2, "onselect");
	}
	public void setOnSelect( String onselect ){
		registerAttribute( 2, "onselect", onselect );
	}
}
