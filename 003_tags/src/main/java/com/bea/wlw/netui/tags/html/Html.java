package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.scoping.ScopedRequest;
import com.bea.wlw.netui.pageflow.scoping.ScopedServletUtils;
import com.bea.wlw.netui.tags.AbstractPageError;
import com.bea.wlw.netui.tags.ErrorReporter;
import com.bea.wlw.netui.tags.EvalErrorInfo;
import com.bea.wlw.netui.tags.TagErrorInfo;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.Globals;
import org.apache.struts.util.ResponseUtils;

/**
 * <p>The <code>Html</code> tag is what is called a 'container' tag. This mean
 * that if the application developer wants to use NetUI JSP tags, they must be placed
 * inside of an &lt;html&gt; tag, and only one &lt;html&gt; tag can appear per
 * JSP.
 * </p>
 * <p> The Html tag supports the following tag attributes which add extra functionality
 * to your Html tag
 * </p>
 * <ui>
 * <li> dir - direction for the html, this defaults to LTR (Left to Right).</li>
 * <li> useLocale - When true, use the locale of this Html tag for displaying formatted date and currencies.</li>
 * </ui>
 * <p>When the request is scoped (for example inside a portlet), the page content is
 * surrounded by a div carrying the scope id.</p>
 *
 * <p>When tag ids have been registered, <code>Html</code> embeds a Javascript block into
 * your page that defines a getNetuiTagName function (which takes an ID and returns
 * the generated name).</p>
 *
 * @netui:tag name="html" body-content="scriptless"  
 *                 description="The <code>Html</code> tag is what is called a 'container' tag."
 * @netui:tagattribute  name="useLocale" type="boolean" default="false" description="Defaults to false, this
 *                      attribute informs this instance of produce locale specific results."
 */
public class Html extends BodyTagSupport implements ErrorReporter
{
    public static final String HTML_TAG_ID = "netui:html";
    // Constants
    private static final Debug debug = Debug.getInstance(Html.class);

  /**
   * The Constant NAMES_OBJECT that would be used to prefix the javascript map that
   * the getNetuiTagName function uses.
   */
    private static final String NAMES_OBJECT = "netui_names";

    /**
     * Whether the request locale is used and stored in the session.
     */
    protected boolean useLocale = false;

  /**
   * The Constant saveBody is for temporary storing values of the bodyContent before this tag has written 
   * out its body.
   */
    protected String saveBody = null;

    // the JspError ArrayList
    private ArrayList _errors;
    private ErrorReporter _containerErrors;
    private String dir = null;

    /**
     * @return Returns the direction.
     */
  public String getDir() {
    return dir;
  }
  
  /**
   * Set the direction for the HTML tags to be rendered. Legal values are LTR (the default) and RTL.
   * @param dir The direction to set.
   * @netui:attribute required="false" rtexprvalue="true" description="Change direction for the HTML tags to be rendered. Legal values are LTR (the default) and RTL"
   */
  public void setDir(String dir) {
    this.dir = dir;
  }
  
  /**
   * The scope id of the request; when set, the page content is wrapped in a div
   * carrying it and the registered tag names are prefixed with it.
   */
  private String scopeId = "";

    /**
     * @netui:attribute required="false" rtexprvalue="true" description="This attribute informs this instance to produce 
     *                  locale specific results when using attributes such as formatFor= or <code>format</code>"
     */
    public boolean getUseLocale() {
    	return this.useLocale;
    }
    
    public void setUseLocale(boolean locale) {
    	this.useLocale = locale;
    }
    
    /** 
     * Renders the opening <html> tag.
     */
    public int doStartTag() throws JspException {
        ServletRequest req = pageContext.getRequest();
        // A reporter stored on the request takes over error collection; addError and returnErrors
        // then delegate to it.
        _containerErrors = (ErrorReporter)req.getAttribute(ErrorReporter.CONTAINER_ERRORS);

        // Get the scope key for this request.  It is used in rendering the HTML
        // when the page is part of a scoped request (such as a portlet); otherwise
        // it is null and the scope id stays empty.
        Object scopeIdObject = null;
        ScopedRequest scopedReq = ScopedServletUtils.unwrapRequest(req);  
        if (scopedReq != null)
        {
          scopeIdObject = scopedReq.getScopeKey();  
        }
        
        // Only a scoped request with a key sets scopeId; otherwise it is "" and no div or name
        // prefix is produced.
        scopeId = "";
        if (scopeIdObject != null)
        {
            scopeId = scopeIdObject.toString();
        }

        Locale currentLocale = currentLocale();
        if(currentLocale == null){
        	// currentLocale() returns null when there is no session or useLocale is off, so the
        	// JVM default keeps lang from being empty.
        	currentLocale = Locale.getDefault();
        }
        StringBuffer sb = new StringBuffer(128);
        sb.append("<html xml:lang=\"");
        // Only the language part is written, e.g. a fr_FR locale gives lang="fr".
        sb.append(currentLocale.getLanguage());
        sb.append("\" lang=\"");
        sb.append(currentLocale.getLanguage());
        sb.append("\"");
        
    	if (dir != null) {
    	  sb.append(" dir=\"");
    	  sb.append(dir);
    	  sb.append("\"");
    	}
        
        sb.append(" xmlns=\"http://www.w3.org/1999/xhtml\"");
    	sb.append(">");
        
        // This div is closed in doEndTag under the same test, so both checks must stay identical.
        if (scopeId != null && scopeId.length() > 0) 
        {
            sb.append("<div");
            sb.append(" scopeId=\"");
            sb.append(scopeId);
            sb.append("\" ");
            sb.append('>');
        }
        
        ResponseUtils.write(pageContext, sb.toString());
        
        // Stored under HTML_TAG_ID so nested tags can find this tag; release removes it again.
        pageContext.setAttribute(HTML_TAG_ID, this);
        
        // The body is buffered so the name script, which needs ids registered by nested tags, can
        // still be written before the body in doEndTag.
        return EVAL_BODY_BUFFERED;
    }

    

    public int doAfterBody() throws JspException {
        if (bodyContent != null) {
            String value = bodyContent.getString();
            if (value == null) {
                value = "";
            }
            // The body is trimmed and held until doEndTag; only the final doAfterBody call's
            // content is kept.
            saveBody = value.trim();
        }
        return SKIP_BODY;
    }

    /** 
     * Renders the tag name JavaScript block, the saved body, any errors and the closing html tag.
     */
    public int doEndTag() throws JspException {
        // The script is written only when at least one nested tag registered an id.
        if (idMap != null) {
            writeOpenJavaScriptBlock();
            writeObjectProperties(this.scopeId);
            writeFunctions();
            writeCloseJavaScriptBlock();
        }

        StringBuffer sb = new StringBuffer(128);
        if (saveBody != null) {
        	sb.append(saveBody);
        }
        
        // check errors are reported; a reporter that holds none writes nothing
        ArrayList errors = returnErrors();
        if (errors != null && errors.size() > 0) {
			// Errors follow the body but stay inside the scope div and before the closing html
			// tag.
			reportErrors(sb);
        }
        
        if (scopeId != null && scopeId.length() > 0) {
        	sb.append("</div>");
        }
        sb.append("</html>");
        ResponseUtils.write(pageContext, sb.toString());
        
        return EVAL_PAGE;
    }

    /**
     * Adds an error, passing it on to a containing error reporter when there is one.
     */
    public void addError(AbstractPageError ape)
    {
        assert ape != null;
        // The ancestor search runs only before the first error; once a local list exists, later
        // errors stay local.
        if (_containerErrors == null && _errors == null) {
            for (Tag par = getParent(); par != null; par = par.getParent()) {
                if (par instanceof ErrorReporter) {
                    _containerErrors = (ErrorReporter) par;
                    break;
                }
            }
        }
        if (_containerErrors != null) {
            _containerErrors.addError(ape);
            return;
        }
        if (_errors == null) {
            _errors = new ArrayList();
        }
        _errors.add(ape);
        // Numbers are 1-based positions, e.g. the third error added gets errorNo 3.
        ape.errorNo = _errors.size();
    }

    /**
     * Returns the locale stored in the session, or when useLocale is set, the request locale
     * (which is then stored in the session).
     */
    protected Locale currentLocale() {
        // Session locale lookup order: the Struts session locale wins; the request locale is
        // consulted only when useLocale is set.
        HttpSession session = this.pageContext.getSession();
        if ( this.useLocale && session == null) {
            // With useLocale, getSession() creates a session when none exists so the locale can be
            // stored.
            session = ((HttpServletRequest)this.pageContext.getRequest()).getSession();
        }
        
        if ( session == null ) 
          return null;
    	

    	Locale current = (Locale) session.getAttribute( Globals.LOCALE_KEY );
    	if (current != null) 
        {
            return current;
        } 

        if (!useLocale)
        {
            return null;
        }
 
        current = this.pageContext.getRequest().getLocale();
    	if (current != null) 
        {
            // The request locale is cached in the session, so later pages keep it even if the
            // request locale changes.
            session.setAttribute( Globals.LOCALE_KEY, current );
    	    return current; 
        }
    
        return null;
    }
    
    // a hash map of tag names to tag ids for 508 compliance.
    private HashMap idMap;
    public void addTagId(String tagId, String tagName) {
		if ( idMap == null)
			idMap = new HashMap();
		// A repeated tag id replaces the earlier name.
		idMap.put(tagId, tagName);
	}
    
    private int uniqueId = 0;
    public int getNextId() {
    	// Ids start at 0 and increase per call until release resets the counter.
    	return uniqueId++;	
    }
    
    /*
     * Writes out the opening of the JavaScript block that defines the getNetuiTagName.  This will be used
     * to get a filtered element id (based on the NetUI tag's name).
     */
    private void writeOpenJavaScriptBlock() throws JspException {
    	StringBuffer results = new StringBuffer(128);
        results.append("\n<script language=\"JavaScript\"");
        results.append(" type=\"text/javascript\">\r\n");
        results.append("  <!--\r\n");
		ResponseUtils.write(pageContext, results.toString());
    }
    
    private void writeObjectProperties(String scopeId) throws JspException {
    	StringBuffer results = new StringBuffer(128);
    	
        // The null test, with JavaScript var hoisting, keeps a second block on the same page from
        // wiping names added by an earlier one.
        results.append("if (");
        results.append(NAMES_OBJECT);
        results.append(" == null)\n\t");
        
        results.append("var ");
        results.append(NAMES_OBJECT);
        results.append(" = new Object();\n");
        
        Iterator ids = idMap.keySet().iterator();
        while (ids.hasNext()) {
            Object id = ids.next();
            Object value = idMap.get(id);

            results.append(NAMES_OBJECT);
            results.append(".");
			// Scoped ids are prefixed, e.g. scope "a" and id "user" give netui_names.a__user,
			// matching the lookup in getNetuiTagName(id, tag).
			if (scopeId != null && scopeId.length() > 0) {
				results.append(scopeId);
				results.append("__");
			}
            results.append(id.toString());
            
            results.append("=\"");
            results.append(value.toString());
            results.append("\";\n");
        }
		ResponseUtils.write(pageContext, results.toString());
    }
    
    private void writeCloseJavaScriptBlock() throws JspException {
    	StringBuffer results = new StringBuffer(128);
        results.append("  // -->\r\n");
        results.append("</script>\r\n");
        
		ResponseUtils.write(pageContext, results.toString());
    }
    
    private void writeFunctions() throws JspException {
    	StringBuffer results = new StringBuffer(128); 
        
		// In JavaScript the later two-argument declaration replaces this one; a one-argument call
		// passes tag as undefined, getScopeId returns "", and the plain id is looked up.
		results.append("\nfunction getNetuiTagName(id) {\n");
		results.append("\treturn ");
		results.append(NAMES_OBJECT);
		results.append("[id]; }\n\n");
		
        // The following function (getNetuiTagName) returns the name scoped by the scope id of the enclosing element.
        results.append("\nfunction getNetuiTagName(id, tag) {\n");
        results.append("\tvar scopeId = getScopeId(tag);\n");
        results.append("\tif (scopeId == \"\")\n");
        results.append("\t\treturn ");
        results.append(NAMES_OBJECT);
        results.append("[id];\n");
        results.append("\telse\n");
        results.append("\t\treturn ");
        results.append(NAMES_OBJECT);
        results.append("[scopeId + \"__\" + id]; }\n\n");
		
        // The following function (getScopeId) is used by the getNetuiTagName.
        results.append("\nfunction getScopeId(tag) {\n");
        results.append("\tif (tag == null) return \"\";\n");
        results.append("\tif (tag.scopeId != null) return tag.scopeId;\n");
        // Walks up parent elements until one carries scopeId, such as the div written in
        // doStartTag; "" at the top.
        results.append("\treturn getScopeId(tag.parentElement);\n}\n\n");

		ResponseUtils.write(pageContext, results.toString());
    }
    
    private void writeGetScopedNameFunction() throws JspException {
        if (idMap != null) {
        	StringBuffer results = new StringBuffer(128);
            results.append("\r\n");
            results.append("<script language=\"JavaScript\"");
            results.append(" type=\"text/javascript\">\r\n");
            results.append("  <!--\r\n");
            results.append("var ");
            results.append(NAMES_OBJECT);
            results.append(" = new Object();\n");
            Iterator ids = idMap.keySet().iterator();
            while (ids.hasNext()) {
                Object id = ids.next();
                Object value = idMap.get(id);

                results.append(NAMES_OBJECT);
                results.append(".");
                results.append(id.toString());
                results.append("=\"");
                results.append(value.toString());
                results.append("\";\n");
            }
			results.append("\nfunction getNetuiTagName(id) {\n");
			results.append("\treturn ");
			results.append(NAMES_OBJECT);
			results.append("[id]; }");

            results.append("  // -->\r\n");
            results.append("</script>\r\n");
			ResponseUtils.write(pageContext, results.toString());
        }
    }
    /**
     * Returns the errors, taken from the containing error reporter when there is one.
     */
    public ArrayList returnErrors()
    {
        // With a containing reporter, its list is returned and any local list is ignored.
        if(_containerErrors != null)
            return _containerErrors.returnErrors();
        return _errors;
    }

    /**
     * This tag always reports errors.
     */
    public boolean isReporting()
    {
        return true; 
    }

  /** {@inheritDoc} */
  public void release()
  {
    super.release();
    this.useLocale = false;
    this.saveBody = null;
        
    // reset the errors
    this._errors = null; 
    this._containerErrors = null; 
    
    this.dir = null;
    // Reset to "" rather than null to match the initial value the scope checks expect.
    this.scopeId = "";
    this.idMap = null;
    this.uniqueId = 0;
    
    pageContext.removeAttribute( HTML_TAG_ID );

  }

    /**
     * Write errors to the page
     * @param sb StringBuffer to add messages to
     */
    private void reportErrors(StringBuffer sb) {
        assert sb != null;
        assert _errors != null || _containerErrors != null;

		// If there is a containing error reporter, its errors are the ones to report.
        if(_containerErrors != null)
		{
            // The container's errors replace the local list, so only the containing reporter's
            // errors are written.
            _errors = _containerErrors.returnErrors();
		}

        assert _errors.size() > 0;

		String s = Bundle.getString( "Footer_Error_Header" );
		sb.append(s);

        int cnt = _errors.size();
        Object[] args = new Object[5];
        for(int i=0;i<cnt;++i) {
            Object o = _errors.get(i);
            assert o != null;
            // Entries that are neither EvalErrorInfo nor TagErrorInfo are skipped silently.
            if(o instanceof EvalErrorInfo) {
                EvalErrorInfo err = (EvalErrorInfo)o;
                args[0] = Integer.toString( err.errorNo );
                args[1] = err.tagType;
                args[2] = err.attr;
                args[3] = err.expression;
                args[4] = err.evalExcp.getMessage();
				s = Bundle.getString( "Footer_Error_Expr_Body", args );
				sb.append(s);
            }
            else if(o instanceof TagErrorInfo) {
                TagErrorInfo tei = (TagErrorInfo)o;
                args[0] = Integer.toString( tei.errorNo );
                args[1] = tei.tagType;
                args[2] = tei.message;
				s = Bundle.getString( "Footer_Error_Tag_Body", args );
				sb.append( s );
            }
        }
		s = Bundle.getString( "Footer_Error_Footer" );
		sb.append( s );
    }
    
}
