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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * <p>The select tag will render a data-bound &lt;select&gt; HTML element. Options can be
 * specified statically in the tag body, or dynamically using an <code>optionsDataSource</code>.</p>
 * <p>Any value contained in <code>optionsDataSource</code> will be available for selection when
 * rendering the &lt;netui:select&gt; tag. The values of <code>dataSource</code> are initially
 * selected; if <code>dataSource</code> evaluates to null, the values of <code>defaultValue</code>
 * are initially selected instead. Selected values that are not among the options are added as options.
 * For example,
 * <code>&lt;netui:select dataSource="{actionForm.selectedOption}" 
 * optionsDataSource="{actionForm.options}"/&gt;</code></p>
 * <p>If <code>multiple</code> is set to true, several options can be selected. If <code>nullable</code>
 * is set to true and <code>multiple</code> is false, an additional option representing <code>null</code>
 * is rendered.</p>
 * Please see {@link OptionsDataSourceTag} for more information.
 *
 * @netui:tag name="select" 
 *            bodycontent="JSP" 
 *            description="An advanced select tag that eliminates the need for synchronizing logic between a HTML select tag and a member of a form."
 *
 */
public class Select extends OptionsDataSourceTag 
        implements Formattable
{
    private static final Debug debug = Debug.getInstance( Select.class );
    /**
     * Prefix added to this tag's generated names. It is also the key under which
     * SelectPrefixHandler is registered for posted parameters.
     */
    private static final String SELECT_KEY = "select_key";
    /**
     * Suffix of the hidden field written before the select. A select with nothing chosen posts no
     * parameter at all, but the hidden field always posts, so the handler still runs and can store
     * an empty selection.
     */
    private static final String OLDVALUE_SUFFIX = "OldValue";
    protected ArrayList formatters = null;
    protected String[] match = null;
    protected List defaultSelections = null;
    protected String saveBody = null;
    private String tagId = null;
    protected String size = null;
    protected boolean multiple = false;
    private boolean nullable = false;
    private ArrayList optionList;
    /**
     * Value posted for the null option. SelectPrefixHandler turns it back into null, so any option
     * whose value equals this string is also submitted as null.
     */
    public static final String NULL_VALUE = "netui_null";
    
    static
    {
        // Registered once when the class loads, before any instance renders, so every posted name
        // carrying SELECT_KEY is routed to SelectPrefixHandler.
        ProcessPopulate.registerPrefixHandler(SELECT_KEY,
                new SelectPrefixHandler());
    }    
    
    public Select()
    {
        super();
        
        // prefix the name so posted values are handled by SelectPrefixHandler
        addNamingInterceptor(new PrefixNameInterceptor(SELECT_KEY));
    }
    
    public String getTagName()
    {
        return "Select";
    }
    
    /**
     * Overridden so that the <code>defaultValue</code> 
     * is evaluated as an array.  If it is singular, an empty ArrayList is made, and the 
     * evaluated values are put into it.  The result is then used as the defaultSelections
     * variable.
     */
    protected Object evaluateDefaultValue() 
    {
        Object val = super.evaluateDefaultValue();
        
        List defaults = null;
        // A single String is wrapped so callers always get a List; for example "b" gives [b].
        if ( val instanceof String )
        {
            defaults = new ArrayList();
            defaults.add( val );
        }
        else
        {
            // Any other value is copied element by element, as Strings, into a new list. A value
            // IteratorFactory cannot handle yields an empty list, with a warning only when the
            // defaultValue attribute was set. A failing iteration registers an error and returns
            // null.
            Iterator optionsIterator = null;
            try
            {
                optionsIterator = IteratorFactory.makeIterator( val );
                if ( optionsIterator == null && getDefaultValue() != null )
                {
                    Logger.warn( Bundle.getString( "Tags_IteratorError", new Object[]{getTagName(), "defaultValue", getDefaultValue()} ), getClass() );
                }
                
                if ( optionsIterator == null )
                    optionsIterator = IteratorFactory.EMPTY_ITERATOR;
            }
            catch( IteratorFactoryException ife )
            {
                String s = Bundle.getString( "Tags_Iteration_Error", new Object[]{ife.getTypeName()} );
                s = registerTagError( s );
                return null;
            }
            
            defaults = new ArrayList();
            while( optionsIterator.hasNext() )
            {
                defaults.add( optionsIterator.next().toString() );
            }
            
            return defaults;
        }
        
        return defaults; 
    }
    
    /**
     * multiple 
     * @jpf:tag  description="Value that determines if multiple select option can"+
     *                      " occur"
     * @jpf:default  value="false"
     * @jpf:required
     **/    
    public boolean getMultiple(){
        return multiple;
    }
    /**
     * multiple 
     * @jpf:tag  description="Value that determines if multiple select option can"+
     *                      " occur"
     * @jpf:default  value="false"
     * @jpf:required
     **/
    public void setMultiple( boolean multiple ){
        this.multiple = multiple;
    }
    
    /**
     * nullable 
     * @jpf:tag  description="Value that determines if null is a possible selection"+
     *                      " occur"
     * @jpf:default  value="false"
     * @jpf:required
     **/    
    public boolean isNullable() {
        return nullable;
    }
    /**
     * nullable 
     * @jpf:tag  description="Value that determines if null is a possible selection"+
     *                      " occur"
     * @jpf:default  value="false"
     * @jpf:required
     **/
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
    
    /**
     * Determines the evaluated optionsDataSource for the tag.  A Map is returned
     * as it is; any other value is turned into an iterator.
     * 
     * @return the Map or an iterator over the evaluated value, or null if the value
     * is null or cannot be iterated
     * @exception JspException when evaluation occurs
     * 
     */
    protected Object evaluateOptionsDataSource() throws JspException 
    {
        Object val = super.evaluateOptionsDataSource();
        // A null result is warned about only if the attribute was given, so leaving
        // optionsDataSource unset stays silent.
        if ( val == null )
        {
            if ( getOptionsDataSource() != null )
                Logger.warn( Bundle.getString( "Tags_IteratorError", new Object[]{getTagName(), "optionsDataSource", getOptionsDataSource()} ), getClass() );
            return null;
        }
        
        // Maps are kept whole because doEndTag needs both the keys, used as option values, and the
        // entries, used as display text.
        if ( val instanceof Map )
        {
            return val;
        }
        
        Iterator options = null;
        try
        {
            options = IteratorFactory.makeIterator( val );
            // A value that cannot be iterated renders no dynamic options rather than failing.
            if ( options == null )
                options = IteratorFactory.EMPTY_ITERATOR;
            return options;
        }
        catch ( IteratorFactoryException ife )
        {
            String s = Bundle.getString( "Tags_Iteration_Error", new Object[]{ife.getTypeName()} );
            s = registerTagError( s );
            return null;
        }
    }
    
    /**
     * The number of options that are shown at a time.
     * 
     * @netui:attribute required="false"
     * rtexprvalue="true"
     * type="java.lang.String"
     * description="The number of options that should be shown at a time"
     */
    public String getSize(){
        return size;
    }
    
    public void setSize(String size){
        this.size = size;
    }
    
    /**
     * The tagId is that which indicates the id of the HTML that is rendered.
     */
    public String getTagId()
    {
        return tagId;
    }    
    
    public void setTagId( String tagId )
    {
        this.tagId = tagId;
    }
    
    /**
     * Return <b>true</b> if the argument value matches any of
     * the selected options in the set of <code>match</code> values.
     *
     * @param value String to compare
     */
    public boolean isMatched(String value)
    {
        if (value == null)
            return (false);
        // A non-null match from dataSource takes precedence, and defaults count only when it is
        // null. Comparison is by exact, case-sensitive equals.
        if (match != null) {
            for (int i = 0; i < match.length; i++)
                if (value.equals(match[i]))
                    return (true);
            return (false);
        }
        else if ( defaultSelections != null )
            return defaultSelections.contains( value );
        else 
            return (false);
    }
    
    public int doStartTag() throws JspException
    {
        // Both are evaluated before the error check, so an error from either one stops the body.
        Object val = evaluateDataSource();
        // evaluateDefaultValue returns only a List or null.
        defaultSelections = (List) evaluateDefaultValue();
        if ( hasErrors() ) return SKIP_BODY;
        
        match = null;
        if(val != null)
        {
            // if the datasource is just a single object...
            if ( val instanceof String )
            {
                match = new String[]{(String) val};
            }
            else if ( val instanceof String[] )
                match = (String[]) val;
            else
            {
                Iterator matchIterator = null;
                try
                {
                    matchIterator = IteratorFactory.makeIterator( val );
                    if ( matchIterator == null )
                    {
                        matchIterator = IteratorFactory.EMPTY_ITERATOR;
                    }
                }
                catch( IteratorFactoryException ife )
                {
                    String s = Bundle.getString( "Tags_Iteration_Error", new Object[]{ife.getTypeName()} );
                    s = registerTagError( s );
                    // When registerTagError returns null, the error is written into the page and
                    // the body is skipped. Any returned message is thrown instead.
                    if ( s == null ) 
                    {
                        reportErrors();
                        return SKIP_BODY;
                    }
                    throw new JspException(s);
                }
                
                ArrayList matchList = new ArrayList();
                while(matchIterator.hasNext())
                {
                    matchList.add(matchIterator.next());
                }
                
                int size = matchList.size();
                match = new String[size];
                for(int i = 0; i < size; i++)
                {
                    match[i] = matchList.get(i).toString();
                }
            }
            
            if(debug.ON)
            {
                debug.out("****** Select Matches ******");
                
                for(int i = 0; i < match.length; i++)
                {
                    debug.out(i + ": " + match[i]);
                }
            }
        } 
        else if ( isNullable() && ! multiple && defaultSelections.isEmpty() )
        {
           match = new String[]{NULL_VALUE};
        }
        
        // Created before the body runs, because addFormatter and addOptionToList add to these
        // lists and would fail with NullPointerException if they were null.
        formatters = new ArrayList();
        optionList = new ArrayList();
        
        return EVAL_BODY_BUFFERED;
    }
    
    public int doAfterBody() throws JspException
    {
        if(hasErrors()) return SKIP_BODY;
        
        if(this.bodyContent != null)
        {
            // The trimmed body, which holds any static options, is written inside the select
            // before the dynamic ones.
            String value = this.bodyContent.getString();
            
            if (value == null)
                value = "";
            
            saveBody = value.trim();
        }
        
        return SKIP_BODY;
    }
    
    public int doEndTag()throws JspException
    {
        if(hasErrors()) {
            reportErrors();
            return EVAL_PAGE;
        }
        
        String hiddenParamName = null;
        // If doNaming() returns N, the hidden field is named N followed by OldValue, which lets
        // the handler find N again by removing the suffix.
        hiddenParamName = doNaming() + OLDVALUE_SUFFIX;
        

        StringBuffer results = new StringBuffer(128);
        results.append("<input type=\"hidden\" name=\"");
        // Naming can register an error, so this is checked before anything more is written.
        if(hasErrors())
        {
            reportErrors();
            return SKIP_BODY;
        }
        results.append(hiddenParamName);
        results.append("\" value=\"true\"/>");
        results.append("<select");
        results.append(" name=\"");
        results.append(doNaming());
        results.append("\"");
        
        if(tagId != null)
        {
            // Both the enclosing form and the page map tagId to the generated name, so a lookup by
            // tagId finds the prefixed field.
            Form parentForm = getNearestForm();
            if (parentForm != null)
            {
                parentForm.addTagID( tagId, doNaming() );
            }
            
            addHtmlTagId( tagId, doNaming() );
        }
        
        if(multiple)
        {
            results.append(" multiple");
        }
        
        if(size != null)
        {
            results.append(" size=\"");
            results.append(size);
            results.append("\"");
        }
        
        results.append(renderAttributes(0));
        results.append(renderAttributes(1));
        results.append(renderAttributes(2));

        results.append(">");
        
        if(saveBody != null) {
            results.append(saveBody);
        }

        // Include options from data source if present
        Object dynamicOptions = evaluateOptionsDataSource();
        // A Map gives the value from the key and the display text from the entry; a null entry
        // shows the value in angle brackets. An iterator gives each element's toString as both
        // value and display.
        if (dynamicOptions != null) {
            if (dynamicOptions instanceof Map){
                Map dynamicOptionsMap = (Map) dynamicOptions;
                Iterator keyIterator = dynamicOptionsMap.keySet().iterator();
                while (keyIterator.hasNext()){
                    Object optionValue = keyIterator.next();
                    String optionDisplay = null;
                    if (dynamicOptionsMap.get(optionValue) !=null)
                        optionDisplay = dynamicOptionsMap.get(optionValue).toString();
                    addOption(results, optionValue.toString(), optionDisplay);
                }
            }
            else if (dynamicOptions instanceof Iterator){
                Iterator dynamicOptionsIterator = (Iterator) evaluateOptionsDataSource();
                while (dynamicOptionsIterator.hasNext()){
                    String optionValue = dynamicOptionsIterator.next().toString();
                    addOption(results, optionValue, optionValue);
                }
            }
        }
        
        // Order matters here. These run after all other options, so optionList already holds every
        // rendered value and no duplicate is added. dataSource values come first, then defaults,
        // then the null option last.
        addDatasourceIfNeeded( results );
        addDefaultsIfNeeded( results );
        
        if ( isNullable() && ! multiple )
            addOption( results, NULL_VALUE, Bundle.getString( "Tags_Null_Display" ) );
        
        // Errors from formatting or iteration suppress the whole select.
        if(hasErrors())
        {
            reportErrors();
            return EVAL_PAGE;
        }
        results.append("</select>");
        write(results.toString());
        
        return EVAL_PAGE;
    }
    
    public void release() 
    {
        super.release();
        defaultSelections = null;
        formatters = null;
        match = null;
        multiple = false;
        saveBody = null;
        size = null;
        nullable = false;
        optionList = null;
        tagId = null;
    }
    
    /**
     * Adds defaults that no option has rendered yet, showing each as its own display text. The
     * defaults are Strings, so the contains check compares them with the rendered values.
     */
    private void addDefaultsIfNeeded( StringBuffer buffer )
    {
        if ( defaultSelections != null )
        {
            for( Iterator iterator = defaultSelections.iterator(); iterator.hasNext() ; )
            {
                Object selection = iterator.next();
                // don't add it if it was already added
                if ( ! optionList.contains( selection ) ) 
                {
                    addOption( buffer, selection.toString(), selection.toString() );
                }            
            }
        }
    }
    
    /**
     * Adds selected values that are not among the options, so a selection is kept even when the
     * options omit it. NULL_VALUE is left out because the nullable option renders it.
     */
    private void addDatasourceIfNeeded( StringBuffer buffer )
    {
        if ( match != null )
        {
            for( int i = 0 ; i < match.length ; i++)
            {
                // IMPLEMENTATION NOTE:  If something displays as an option, then it should not
                //                       show up as part of the match tag
                if ( ! optionList.contains( match[i] ) && ! match[i].equals( NULL_VALUE ) )
                    addOption( buffer, match[i], match[i] );
            }
        }
    }
        
    /**
     * Writes one option and records its value in optionList. The value is escaped in the
     * attribute, and the display text passes through the formatters before it is escaped. The
     * select's style and class are repeated on each option.
     */
    private void addOption(StringBuffer buffer, String optionValue, String optionDisplay) {
        buffer.append("<option value=\"");
        buffer.append(escapeHtml(optionValue));
        buffer.append("\"");
        buffer.append(renderAttributes(1));
        // Selected when isMatched finds the unescaped value, so selection is compared with the raw
        // data.
        if (isMatched( optionValue ) )
        {
            buffer.append(" selected=\"true\"");
        }

        buffer.append(">");
        
        if (optionDisplay != null)
            buffer.append(escapeHtml(formatText(optionDisplay)));
        else 
        {
            // no display text, show the value in angle brackets
            buffer.append("&lt;");
            buffer.append(escapeHtml(optionValue));
            buffer.append(">");
        }
        buffer.append("</option>");
        
        addOptionToList( optionValue );
    }

    /**
     * The same five-character escaping as the radio option; for example Tom & "Jerry" gives Tom
     * &amp; &quot;Jerry&quot;, and null gives null.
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
    
    /* **************************************************************************
     * Formatter functions
     * ************************************************************************** */
    
    public void addFormatter(FormatTag.Formatter formatter) {
        formatters.add(formatter);
    }
    
    public void addOptionToList( String value )
    {
        optionList.add( value );
    }

    /**
     * Applies the formatters in the order they were added, each taking the previous result, so
     * with f then g the text becomes g(f(text)). A formatter that throws registers an error and
     * passes its input on unchanged. With no formatters the text is returned as its toString.
     */
    public String formatText(Object text)
    {
        Object currentText = text; // start with original text...
        
        // Iterate through each of the formatters.
        for( int i = 0; i < formatters.size(); i++ )
        {
            FormatTag.Formatter currentFormatter = (FormatTag.Formatter)formatters.get(i);
            try {
                // The output of each formatter is the input of the next one.
                currentText = currentFormatter.format(currentText);
            }
            catch (JspException e) {
                registerTagError(e.getMessage());
            }
        }
        
        return currentText.toString();
    }    
    
    /*
    * **************************************************************************
    * Commonly used HTML attributes.
    * **************************************************************************
    */
    
    /**
    *  The HTML <code>tabindex</code> attribute.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="Positive integer indicating the position of this component in the tabbing order of the page."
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
    *  The HTML <code>style</code> attribute.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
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
    *  The HTML <code>class</code> attribute.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    */
    public void setStyleClass(String styleClass)
    {
        registerAttribute(1, "class", styleClass);
    }
    
    public String getStyleClass()
    {
        return getAttribute(1, "class");
    }
    
    /**
    *  HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Click event occurs when the pointing device button is clicked over an element."
    */
    public String getOnClick()
    {
        return getAttribute(2, "onclick");
    }
    public void setOnClick(String onclick)
    {
        registerAttribute(2, "onclick", onclick);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Double Click event occurs when the pointing device button is double clicked over an element."
    */
    public String getOnDblClick() 
    {
        return getAttribute(2, "ondblclick"); 
    }
    public void setOnDblClick(String ondblclick)
    {
        registerAttribute(2, "ondblclick", ondblclick);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Key Down event occurs when a key is pressed down over an element."
    */
    public String getOnKeyDown() 
    {
        return getAttribute(2, "onkeydown"); 
    }
    public void setOnKeyDown(String onkeydown)
    {
        registerAttribute(2, "onkeydown", onkeydown);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Key Press event occurs when a key is pressed and released over an element."
    */
    public String getOnKeyPress() 
    {
        return getAttribute(2, "onkeypress");
    }
    public void setOnKeyPress(String onkeypress)
    {
        registerAttribute(2, "onkeypress", onkeypress);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Key Up event occurs when a key is released over an element."
    */
    public String getOnKeyUp() 
    { 
        return getAttribute(2, "onkeyup");
    }
    public void setOnKeyUp(String onkeyup)
    { 
        registerAttribute(2, "onkeyup", onkeyup);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Mouse Down event occurs when a pointing device button is pressed over an element."
    */
    public String getOnMouseDown() 
    { 
        return getAttribute(2, "onmousedown");
    }
    public void setOnMouseDown(String onmousedown)
    {
        registerAttribute(2, "onmousedown", onmousedown);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Mouse Move event occurs when a pointing device is moved while it is over an element."
    */
    public String getOnMouseMove() 
    {
        return getAttribute(2, "onmousemove");
    }
    public void setOnMouseMove(String onmousemove)
    {
        registerAttribute(2, "onmousemove", onmousemove);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Mouse Out event occurs when a pointing device is moved away from an element."
    */
    public String getOnMouseOut() 
    {
        return getAttribute(2, "onmouseout");
    }
    public void setOnMouseOut(String onmouseout)
    {
        registerAttribute(2, "onmouseout", onmouseout);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Mouse Over event occurs when a pointing device is moved onto an element."
    */
    public String getOnMouseOver() 
    {
        return getAttribute(2, "onmouseover");
    }
    public void setOnMouseOver(String onmouseover)
    {
        registerAttribute(2, "onmouseover", onmouseover);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Mouse Up event occurs when a pointing device button is released over an element."
    */
    public String getOnMouseUp() 
    {
        return getAttribute(2, "onmouseup");
    }
    public void setOnMouseUp(String onmouseup)
    {
        registerAttribute(2, "onmouseup", onmouseup);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Blur event occurs when an element loses focus either by the pointing device or by tabbing navigation."
    */
    public String getOnBlur() 
    { 
        return getAttribute(2, "onblur");
    }
    public void setOnBlur(String onblur)
    { 
        registerAttribute(2, "onblur", onblur);  
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Focus event occurs when an element receives focus either by the pointing device or by tabbing navigation."
    */
    public String getOnFocus() 
    { 
        return getAttribute(2, "onfocus"); 
    }
    public void setOnFocus(String onblur)
    { 
        registerAttribute(2, "onfocus", onblur);
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Change event occurs when a control loses the input focus and its value has been modified since gaining focus."
    */
    public String getOnChange() 
    {
        return getAttribute(2, "onchange");   
    }
    public void setOnChange(String onchange)
    {
        registerAttribute(2, "onchange", onchange);   
    }
    
    /**
    * HTML events.
    * 
    * @netui:attribute required="false"
    * rtexprvalue="true"
    * type="java.lang.String"
    * description="The Select event occurs when a user selects some text in a text field."
    */
    public String getOnSelect() 
    {
        return getAttribute(2, "onselect");
    }
    public void setOnSelect(String onselect)
    { 
        registerAttribute(2, "onselect", onselect);
    }
    
    /**
     * Binds posted select values to the expression update node, for both the select's own
     * parameter and its hidden OldValue field.
     */
    public static class SelectPrefixHandler implements RequestParameterHandler 
    {
        public void process(HttpServletRequest request, 
                            String key,
                            ProcessPopulate.ExpressionUpdateNode node)
        {
            // The hidden field and the select itself both resolve to the select's values, so when
            // both are posted they yield the same result.
            String[] returnArray = null;
            if(!key.endsWith(OLDVALUE_SUFFIX)) {
                returnArray = request.getParameterValues(key);
            } else {
                // For the hidden field, the select's own parameter is read. If it is absent,
                // nothing was chosen, and an empty array clears the bound property instead of
                // leaving its old value.
                String newKey = key.substring(0, key.lastIndexOf(OLDVALUE_SUFFIX));
                String[] select = request.getParameterValues(newKey);
                if(select != null) {
                    returnArray = select;
                } else {
                    returnArray = new String[0];
                }
            }

            // The expression is stripped the same way, so both parameters update the same
            // property.
            if(node.expression.endsWith(OLDVALUE_SUFFIX)) {
                node.expression = node.expression.substring(0, node.expression.lastIndexOf(OLDVALUE_SUFFIX));
            }
            
            // replace NULL_VALUE with NULL object
            for( int i = 0 ; i < returnArray.length ; i++ )
            {
                // The null option's sentinel is turned back into a real null before binding.
                if ( returnArray[ i ].equals( NULL_VALUE ) )
                    returnArray[ i ] = null;
            }
        
            node.values = returnArray;
            if(debug.ON)
            {
                debug.out("\n*********************************************\n"
                        + "process with key \"" + key + 
                        "\" and expression \"" + node.expression + "\"" +
                        "and result size: " + (returnArray != null ? (returnArray.length + "") : null) + 
                        "\n" + "*********************************************\n");
            }
        }
    }

}
