package weblogic.management.descriptors.webapp;

/**
 * Stand-in for a <code>&lt;user-data-constraint&gt;</code> of a deployment descriptor.
 */
public interface UserDataConstraintMBean
{
    String getTransportGuarantee();
}
