package weblogic.servlet.internal;

import javax.servlet.ServletContext;

import weblogic.management.descriptors.webapp.WebAppDescriptorMBean;

/**
 * Stand-in for the server's servlet context, which knows its deployment descriptor.
 */
public interface WebAppServletContext
    extends ServletContext
{
    WebAppDescriptorMBean getWebAppDescriptor();

    /**
     * @return whether the request may reach <code>uri</code>
     */
    boolean webflowCheckAccess( String uri, ServletRequestImpl request, ServletResponseImpl response );
}
