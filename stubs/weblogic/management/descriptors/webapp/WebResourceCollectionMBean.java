package weblogic.management.descriptors.webapp;

/**
 * Stand-in for a <code>&lt;web-resource-collection&gt;</code> of a deployment descriptor.
 */
public interface WebResourceCollectionMBean
{
    String[] getUrlPatterns();
}
