package com.bea.wlw.netui.tags.databinding.bundle;

import com.bea.wlw.netui.tags.AbstractBaseTag;

import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

import org.apache.struts.Globals;

/**
 * Declares a resource bundle under a logical name, so that <code>{bundle.&lt;name&gt;.&lt;key&gt;}</code>
 * reads its messages.  The first declaration on a page puts the page's {@link BundleContext} in
 * place, with the module's Struts messages under the name <code>default</code>.
 */
public class DeclareBundle
    extends AbstractBaseTag
{
    private String name = null;
    private String bundlePath = null;

    public String getTagName()
    {
        return "DeclareBundle";
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param bundlePath the bundle's base name, such as <code>example.Messages</code>
     */
    public void setBundlePath(String bundlePath)
    {
        this.bundlePath = bundlePath;
    }

    public int doStartTag()
        throws JspException
    {
        BundleContext bc = (BundleContext)pageContext.getAttribute(BundleContext.KEY);
        if (bc == null)
        {
            HttpSession session = pageContext.getSession();
            Locale locale = session != null ? (Locale)session.getAttribute(Globals.LOCALE_KEY) : null;
            if (locale == null)
                locale = pageContext.getRequest().getLocale();
            bc = new BundleContext(locale);
            BundleContext.BundleNode messages = BundleContext.createBundleNode(BundleContext.DEFAULT_STRUTS_BUNDLE_NAME,
                    pageContext.getRequest().getAttribute(Globals.MESSAGES_KEY), locale);
            if (messages != null)
                bc.addBundle(BundleContext.DEFAULT_STRUTS_BUNDLE_NAME, messages);
            pageContext.setAttribute(BundleContext.KEY, bc);
        }
        bc.addBundle(name, bundlePath);
        return SKIP_BODY;
    }

    public void release()
    {
        super.release();
        name = null;
        bundlePath = null;
    }
}
