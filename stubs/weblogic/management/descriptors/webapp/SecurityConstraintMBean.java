package weblogic.management.descriptors.webapp;

/**
 * Stand-in for a <code>&lt;security-constraint&gt;</code> of a deployment descriptor.
 */
public interface SecurityConstraintMBean
{
    WebResourceCollectionMBean[] getWebResourceCollection();

    UserDataConstraintMBean getUserDataConstraint();
}
