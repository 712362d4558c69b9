package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.util.DefaultURLRewriter;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.ParamHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * @jsp:tag name="button" body-content="scriptless" description="Renders an HTML
 * &lt;input&gt; button. The button text is taken from the tag body, or "Click" if
 * the body is empty; the value attribute defaults to that text.</p>
 *
 * <p>If an <code>action</code> attribute is set and names a valid action, the
 * button's name is rendered as <code>actionOverride:</code> followed by the action
 * and any parameters added to the button.</p>
 *
 * @example &lt;netui:button value="Click Me" action="start" style="width:
100; height: 50" styleClass="greenButtonClass"
tabindex="1" type="button" onClick="myJsFunction"/&gt;
 *
 */
public class Button
    extends AbstractBaseTag
    implements URLParams
{
    /**
     * Prefix that marks the button's action as an action override.
     */
    public static final String ACTION_OVERRIDE = "actionOverride:";
    /**
     * Prefix for the id generated when a tagId is given but no action, e.g. "Netui_Button_"
     * followed by the next id number.
     */
    private static String BUTTON_ID = "Netui_Button_";

    /**
     * A string of text that the user sees within the button.
     */
    protected String text = null;

    /**
     * The action (URL) to perform within the form action.
     */
    protected String action;

    /**
     * The type of button to generate.  The default is submit.
     */
    protected String type;

    /**
     * The value to render in the value= attribute of the button markup.
     */
    protected String value;

    /**
     * The rendered button text.
     */
    protected String buttonValue = null;

    /**
     * The tagid of this button.
     */
    private String tagId = null;

    private Map params;

    /**
     * Return the name of this tag.
     *
     * @return the name of this tag.
     */
    public String getTagName()
    {
        return "Button";
    }

    /**
     * Return the action
     */
    public String getAction()
    {
        return action;
    }

    /**
     * @jsp:attribute description="The form action to invoke when the button is clicked."
     * required="false" rtexprvalue="true"
     */
    public void setAction( String action )
    {
        this.action = action;
    }

    public String getTagId()
    {
        return tagId;
    }

    /**
     * @jsp:attribute description=" <p>The identifier of this HTML element.</p>"
     * required="false" rtexprvalue="true"
     */
    public void setTagId( String tagId )
    {
        this.tagId = tagId;
    }

    /**
     * Returns the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @jsp:attribute description="The type of button.  The default is 'submit'."
     * required="false" rtexprvalue="true"
     */
    public void setType( String type )
    {
        this.type = type;
    }

    /**
     * Returns the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @jsp:attribute description=" <p>The value to render in the value attribute of the button.</p>  <p>The
     * <code>value</code> is treated as an expression if it is an expression.</p>" required="false"
     * rtexprvalue="true"
     */
    public void setValue( String value )
    {
        this.value = value;

        // An expression is evaluated when the attribute is set, not at render time. A null result
        // becomes "", which doEndTag treats as blank and replaces with the button text.
        if ( isExpression( value ) )
        {
            Object val = evaluateExpression( value, "value" );

            if ( val != null )
                buttonValue = val.toString();
            else
                buttonValue = "";
        }
        else
        {
            buttonValue = value;
        }
    }

    /**
     * Add a parameter to the map of parameters.
     *
     * @param name  the parameter name.
     * @param value the parameter value.
     */
    public void addParameter( String name, Object value )
        throws JspException
    {
        // The map is created only when the first parameter arrives. While it stays null, addParams
        // returns the name unchanged.
        if ( params == null )
            params = new HashMap();

        // ParamHelper decides how a repeated name is stored. addParams accepts a String, a
        // String[], null, or any object rendered with toString().
        ParamHelper.addParam( params, name, value );
    }

    /**
     * Begin processing a button tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doStartTag()
        throws JspException
    {
        // Tag handler instances may be reused. Clearing text and params here keeps body text and
        // parameters from an earlier use from leaking into this button.
        text = null;
        params = null;
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Capture the body of the button tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doAfterBody()
        throws JspException
    {

        // Save this body text for later
        if ( bodyContent != null )
        {
            // Trimmed body text is the button label. A whitespace-only body becomes null, so the
            // default "Click" applies.
            text = bodyContent.getString().trim();
            if ( text.length() <= 0 ) text = null;
        }

        // The body is read once; SKIP_BODY stops any further body evaluation.
        return SKIP_BODY;
    }

    /**
     * Render a button using the field data.
     *
     * @exception JspException if a JSP exception has occurred.
     */
    public int doEndTag()
        throws JspException
    {

        // When errors were registered, they are written in place of the button. EVAL_PAGE lets the
        // rest of the page still render.
        if (hasErrors())
        {
            reportErrors();
            return EVAL_PAGE;
        }

        HttpServletRequest request
            = (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse response
            = (HttpServletResponse) pageContext.getResponse();

        // Build the input element for a button or submit button.
        if ( text == null || text.trim().length() < 1 ) text = "Click";

        // Build the value of the button.  If no value was set,
        // let the value be the button text.
        if ( value == null || buttonValue == null || buttonValue.trim().length() < 1 )
            buttonValue = text;

        // Build the input element for the button
        StringBuffer results = new StringBuffer( 128 );

        // The type is written as given; a null type falls back to "submit".
        results.append( "<input type=\"" );
        if( this.type != null )
            results.append( type );
        else
            results.append( "submit" );

        results.append( "\"" );

        // Render out the general attributes
        results.append(renderAttributes( 0 ) );


        // if an action was supplied, render it as an action override name
        if ( action != null )
        {

            // The action becomes the button's name only when PageflowTagUtils recognises it as an
            // action. Otherwise a tag error is registered and the input is still written, with no
            // name attribute.
            boolean isAction =
                PageflowTagUtils.isAction(request,
                                          response,
                                          pageContext.getServletContext(),
                                          action);

            if ( isAction  )
            {
                results.append( " name=\"" );

                String overrideAction = ACTION_OVERRIDE + action;

                // Add in any parameters and assign those to action

                String encoding = response.getCharacterEncoding();

                // The parameters join the override name rather than a form URL, so the action and
                // its query travel together in the button's name.
                overrideAction = addParams(overrideAction, params, encoding);

                String buttonOutput = URLRewriterService.rewriteName(
                    pageContext.getServletContext(),
                    pageContext.getRequest(),
                    overrideAction);

                // Cut off everything from the first ';' on.
                if (buttonOutput.indexOf(";") > -1)
                {
                    // Cuts the rewritten name at the first ';', along with anything the rewriter
                    // appended after it. URLEncoder turns ';' in parameter keys and values into
                    // %3B, so only a ';' in the action itself or one added by rewriteName triggers
                    // the cut. A ';' in the action therefore truncates the action name too.
                    buttonOutput = buttonOutput.substring( 0, buttonOutput.indexOf(";"));
                }
                results.append( buttonOutput );

                results.append( "\"" );

                // Add in the Tag ID if supplied for this Button
                if ( tagId != null )
                {
                    Form parentForm = getNearestForm();
                    if (parentForm != null)
                    parentForm.addTagID(tagId, buttonOutput);
                    // With an action, tagId maps to the rendered name value, and no id attribute
                    // is written. Without an action, tagId maps to a generated id instead.
                    addHtmlTagId(tagId, buttonOutput);
                }
            }
            else
            {
                registerTagError(Bundle.getString("Tags_BadAction", action));
            }
        }
        else
        {
            // If the action is not set, check to see
            // if there is a Tag ID
            if ( tagId != null )
            {

                // Each render takes a fresh number from getNextId(), so two buttons on one page
                // get distinct ids, and the same button can get a different id on each request.
                String buttonId = BUTTON_ID + getNextId();
                results.append(" id=\"");
                results.append( buttonId );
                results.append("\"");

                Form parentForm = getNearestForm();
                if (parentForm != null)
                {
                    parentForm.addTagID(tagId, buttonId);
                }
                addHtmlTagId(tagId, buttonId);
            }
        }

        // Set the button value and finish element
        results.append( " value=\"" );
        // The value is escaped because it may come from the tag body or an evaluated expression
        // and sits inside a double-quoted attribute.
        results.append( escapeAttributeValue( buttonValue ) );
        results.append( "\"" );

        results.append(renderAttributes( 1 ) );
        results.append(renderAttributes( 2 ) );

        results.append( "/>" );

        // Render this element to our writer
        write( results.toString() );

        return EVAL_PAGE;
    }

    /**
     * Release all allocated resources.
     */
    public void release()
    {
        // Every per-use field is cleared, params included, so a pooled instance starts the next
        // use with no action, parameters or computed button text.
        super.release();
        this.text = null;
        this.action = null;
        this.type = null;
        this.value = null;

        this.buttonValue = null;

        this.tagId = null;
        this.params = null;
    }

    // -------------------------------------------------------------- Private Methods

    private static String escapeAttributeValue(String value)
    {
        // A null value renders as an empty attribute value rather than failing.
        if (value == null)
            return "";

        // 16 extra chars leave room for a few entity expansions before the buffer has to grow;
        // each special char adds 3 to 5 chars.
        StringBuffer buf = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Appends params to url as a query string and returns the result. Output is '?' before the
     * first pair and '&' before each later one. A null value gives "key=", a String[] repeats the
     * key once per element (an empty array adds nothing), and any other object uses toString().
     * For example, "actionOverride:start" with {id="7", tags=["a","b"]} gives
     * "actionOverride:start?id=7&tags=a&tags=b". The pair order follows HashMap iteration, so it
     * is not fixed.
     */
    private String addParams(String url, Map params, String encoding)
        throws JspException
    {

        StringBuffer urlBuffer = new StringBuffer(url);
        try
        {
            // With no parameters the url comes back unchanged, so an action without parameters
            // renders as just "actionOverride:" plus the action.
            if (params == null || params.size() <= 0)
            return urlBuffer.toString();

            // If url already carries a query, the first added pair must start with '&' rather than
            // a second '?'.
            boolean question = (url.indexOf('?') >= 0);

            // Add all of our query parameters
            Iterator keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = params.get(key);

                // handling values
                if (value == null) {
                    if (!question) {
                        urlBuffer.append('?');
                        question = true;
                    } else {
                        urlBuffer.append("&");
                    }

                    urlBuffer.append(URLEncoder.encode(key, encoding));
                    urlBuffer.append('=');

                }
                // handling values of type String
                else if (value instanceof String) {
                    if (!question) {
                        urlBuffer.append('?');
                        question = true;
                    } else {
                        urlBuffer.append("&");
                    }

                    urlBuffer.append(URLEncoder.encode(key, encoding));
                    urlBuffer.append('=');
                    urlBuffer.append(URLEncoder.encode((String) value, encoding));
                }
                // handling array values
                else if (value instanceof String[]) {
                    String[] values = (String[]) value;
                    for (int i = 0; i < values.length; i++) {
                        if (!question) {
                            urlBuffer.append('?');
                            question = true;
                        } else {
                            urlBuffer.append("&");
                        }

                        urlBuffer.append(URLEncoder.encode(key, encoding));
                        urlBuffer.append('=');
                        urlBuffer.append(URLEncoder.encode(values[i], encoding));
                    }
                }
                 // handling object values
                else {
                    if (!question) {
                        urlBuffer.append('?');
                        question = true;
                    } else {
                        urlBuffer.append("&");
                    }

                    urlBuffer.append(URLEncoder.encode(key, encoding));
                    urlBuffer.append('=');
                    urlBuffer.append(URLEncoder.encode(value.toString(), encoding));
                }
            }
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
            // The encoding comes from the response's character encoding. A name URLEncoder does
            // not support surfaces as a JspException, so the tag renders nothing.
            throw new JspException("Unsupported Encoding" + encoding, uee);
        }

        return urlBuffer.toString();
    }

    // -------------------------------------------------------------- Inner Classes

    /**
     * Custom URL rewriter for DefaultURLRewriter rewriting that adds in ActionOverride to
     * the rewritten url button. Do not use until rewriting is necessary.
     *
     */
    private class ActionOverrideURLRewriter extends DefaultURLRewriter
    {

        public ActionOverrideURLRewriter()
        {
            super();
        }

        /**
         * Returns the override prefix plus the action, with no context path or other URL parts.
         * The context argument is not read.
         */
        public String createActionPath(PageContext context, String action)
        {

            action = ACTION_OVERRIDE + action;
            return action;
        }
    }

    // -------------------------------------------------------------- Attribute and Handler methods

    /**
     * @jsp:attribute description=" <p>The tabindex attribute is rendered as the HTML tabindex
     * attribute on the generated HTML input element.</p>"
     * required="false" rtexprvalue="true"
     */
    public void setTabindex( String tabindex )
    {
        // Group 0 holds only tabindex, which renders before the name and value attributes.
        registerAttribute( 0, "tabindex", tabindex );
    }


    public String getTabindex()
    {
        return getAttribute( 0, "tabindex" );
    }

    /**
     * @jsp:attribute description=" <p>The style attribute is rendered as the HTML style
     * attribute on the generated HTML element.</p>"
     * required="false" rtexprvalue="true"
     */
    public void setStyle( String style )
    {
        registerAttribute( 1, "style", style );
    }

    public String getStyle()
    {
        return getAttribute( 1, "style" );
    }

    /**
     * @jsp:attribute description=" <p>The styleClass attribute is rendered as the HTML class
     * attribute on the generated HTML element.</p>"
     * required="false" rtexprvalue="true"
     */
    public void setStyleClass( String styleClass )
    {
        // style and class share group 1, so both render after the value attribute.
        registerAttribute( 1, "class", styleClass );
    }

    public String getStyleClass()
    {
        return getAttribute( 1, "class" );
    }

    // -------------------------------------------------------------- Attribute and Handler methods

    /**
     * @jsp:attribute description=" <p>The onclick handler is rendered as the HTML onclick
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnClick()
    {
        return getAttribute( 2, "onclick" );
    }

    public void setOnClick( String onclick )
    {
        registerAttribute( 2, "onclick", onclick );
    }

    /**
     * @jsp:attribute description=" <p>The ondblclick handler is rendered as the HTML ondblclick
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnDblClick()
    {
        return getAttribute( 2, "ondblclick" );
    }

    public void setOnDblClick( String ondblclick )
    {
        registerAttribute( 2, "ondblclick", ondblclick );
    }

    /**
     * @jsp:attribute description=" <p>The onkeydown handler is rendered as the HTML onkeydown
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnKeyDown()
    {
        return getAttribute( 2, "onkeydown" );
    }

    public void setOnKeyDown( String onkeydown )
    {
        registerAttribute( 2, "onkeydown", onkeydown );
    }

    /**
     * @jsp:attribute description=" <p>The onkeypress handler is rendered as the HTML onkeypress
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnKeyPress()
    {
        return getAttribute( 2, "onkeypress" );
    }

    public void setOnKeyPress( String onkeypress )
    {
        registerAttribute( 2, "onkeypress", onkeypress );
    }

    /**
     * @jsp:attribute description=" <p>The onkeyup handler is rendered as the HTML onkeyup
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnKeyUp()
    {
        return getAttribute( 2, "onkeyup" );
    }

    public void setOnKeyUp( String onkeyup )
    {
        registerAttribute( 2, "onkeyup", onkeyup );
    }

    /**
     * @jsp:attribute description=" <p>The onmousedown handler is rendered as the HTML onmousedown
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnMouseDown()
    {
        return getAttribute( 2, "onmousedown" );
    }

    public void setOnMouseDown( String onmousedown )
    {
        registerAttribute( 2, "onmousedown", onmousedown );
    }

    /**
     * @jsp:attribute description=" <p>The onmousemove handler is rendered as the HTML onmousemove
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnMouseMove()
    {
        return getAttribute( 2, "onmousemove" );
    }

    public void setOnMouseMove( String onmousemove )
    {
        registerAttribute( 2, "onmousemove", onmousemove );
    }

    /**
     * @jsp:attribute description=" <p>The onmouseout handler is rendered as the HTML onmouseout
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnMouseOut()
    {
        return getAttribute( 2, "onmouseout" );
    }

    public void setOnMouseOut( String onmouseout )
    {
        registerAttribute( 2, "onmouseout", onmouseout );
    }

    /**
     * @jsp:attribute description=" <p>The onmouseover handler is rendered as the HTML onmouseover
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnMouseOver()
    {
        return getAttribute( 2, "onmouseover" );
    }

    public void setOnMouseOver( String onmouseover )
    {
        registerAttribute( 2, "onmouseover", onmouseover );
    }

    /**
     * @jsp:attribute description=" <p>The onmouseup handler is rendered as the HTML onmouseup
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnMouseUp()
    {
        return getAttribute( 2, "onmouseup" );
    }

    public void setOnMouseUp( String onmouseup )
    {
        registerAttribute( 2, "onmouseup", onmouseup );
    }

    /**
     * @jsp:attribute description=" <p>The onblur handler is invoked when the button loses focus.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnBlur()
    {
        return getAttribute( 2, "onblur" );
    }

    public void setOnBlur( String onblur )
    {
        registerAttribute( 2, "onblur", onblur );
    }

    /**
     * @jsp:attribute description=" <p>The onfocus handler is invoked when the button gains focus.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnFocus()
    {
        return getAttribute( 2, "onfocus" );
    }

    public void setOnFocus( String onblur )
    {
        registerAttribute( 2, "onfocus", onblur );
    }

    /**
     * @jsp:attribute description=" <p>The onchange handler is rendered as the HTML onchange
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnChange()
    {
        return getAttribute( 2, "onchange" );
    }

    public void setOnChange( String onchange )
    {
        registerAttribute( 2, "onchange", onchange );
    }

    /**
     * @jsp:attribute description=" <p>The onselect handler is rendered as the HTML onselect
     * attribute of the button.</p>"
     * required="false" rtexprvalue="true"
     */
    public String getOnSelect()
    {
        return getAttribute( 2, "onselect" );
    }

    public void setOnSelect( String onselect )
    {
        registerAttribute( 2, "onselect", onselect );
    }

}
