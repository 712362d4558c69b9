package weblogic.management.descriptors.webapp;

/**
 * Stand-in for the server's view of a web application's deployment descriptor.
 */
public interface WebAppDescriptorMBean
{
    SecurityConstraintMBean[] getSecurityConstraints();
}
