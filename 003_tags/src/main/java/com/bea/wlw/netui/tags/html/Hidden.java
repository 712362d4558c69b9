package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.DataSourceTag;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

/**
 * <p>The application developer uses the <code>hidden</code> tag to set
 * a hidden field on the page.</p>
 *
 * <p>This field allows you to store the value of your data bound
 * property between requests. This field is not visible to the user.</p>
 * <p>When declaring this tag in a JSP, the application developer can include
 * values in their hidden field by using &lt;netui-data:hidden&gt; This can be defined using
 * an expression or binding expression.
 * </p>
 * <pre>
 *      &lt;netui-data:hidden bindingExpression="userInfoForm.userId"/&gt;
 * 
 *      will produce on the form the following HTML
 * 
 *      &lt;input name="userInfo.userId" value="456" type="hidden"/&gt;
 * 
 * </pre>
 * <p>A binding expression will evaluate the property <code>userId</code> 
 * on the action form bean named  <code>userInfoForm</code>.
 * </p>
 * 
 * @netui:tag name="hidden" body-content="JSP" description="The application developer uses the 
 *            <code>hidden</code> tag to set a hidden field on the page.This field allows you to store 
 *            the value of your data bound property between requests. This field is not visible 
 *            to the user."
 */

public class Hidden extends DataSourceTag
{
  private static final Debug debug = Debug.getInstance(Hidden.class);

  /**
   * The Constant value that will bound to the &lt;&gt;netui-data:hidden&lt;&gt; tag
   */
    protected String value = null;
    private String tagId = null;
  /**
   * <p> Tells the tag to render an id string for accessibility purposes.  Typically this is the name1__name2
   * format.  These can be used for the example id="firstname" &lt;label:message id="filename"&gt;in the library&lt;/message&gt;
   * @netui:attribute required="false" rtexprvalue="true" description="Sets the TagId for accessibility purposes"
   */
    public String getTagName (){
    	return "Hidden";
    }
    public String getTagId() {
        return tagId;
    }
    /**
   * Sets the tag Id for generating 508 compliant ID labels. 
   * @param tagId
   */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
    /**
     * You can overwrite this method if you want to do any other custom processing on value.
     *
     * @return SKIP_BODY once the hidden input has been written
     * @throws JspException if a JSP exception has occurred
     */
    public int doStartTag()
        throws JspException 
    {

        // Evaluation happens before any output so that a failed binding can stop rendering.
        Object val = evaluateDataSource();
        
        if (hasErrors()) {
          reportErrors();
          // Returns before anything is written, so no hidden input at all is rendered when errors
          // exist.
          return SKIP_BODY;
        }
        // A null result renders an empty value.
        value = null;
        if (val != null) {
          value = val.toString();
        }

        StringBuffer results = new StringBuffer("<input type=\"hidden\"");
        results.append(renderAttributes(0));
        
        // The name attribute is written only when a data source exists; doNaming() turns the
        // binding expression into the rendered field name.
        if ( getDataSource() != null ) {
          // if there is a datasource the name must be a binding expression, so
          // wrap it with doNaming()
          results.append(" name=\"");
          results.append(doNaming());
          results.append("\"");
        }
        
        results.append(" value=\"");
        if (value != null)
        {
           // make sure the value is clean
           value = filter(value);
        }
        
        if ( value == null ) {
          // Null becomes "" so the output is always value="" rather than missing or "null".
          value = "";    
        }
        
		// The tag id is registered against the same doNaming() name used for the field, so client
		// script can map the id to it.
		if (tagId != null)
			addHtmlTagId(tagId, doNaming());
        
        results.append(value);
        results.append("\"");
        
        // close the the input
        results.append("/>");

        write(results.toString());
           
        return SKIP_BODY;
    }

    /**
     * Resets the state for this tag handler.
     */
    public void release()
    {
        super.release();
        value = null;
		tagId = null;
    }

  /** {@inheritDoc} */
  public void setTabindex(String tabindex)
  {
    // Slot 0 is the attribute set that renderAttributes(0) emits in doStartTag, so a tabindex set
    // here appears on the input.
    this.registerAttribute(0, "tabindex", tabindex);
  }

  /** {@inheritDoc} */
  public String getTabindex()
  {
    return this.getAttribute(0, "tabindex");
  }
}
