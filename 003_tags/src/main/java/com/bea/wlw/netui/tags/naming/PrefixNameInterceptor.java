package com.bea.wlw.netui.tags.naming;

import com.bea.wlw.netui.pageflow.ProcessPopulate;

/**
 * Marks a name with a prefix, <code>prefix:{actionForm.name}</code>, so that the posted value
 * goes to the handler registered with {@link ProcessPopulate} under that prefix.
 */
public class PrefixNameInterceptor
    implements NameInterceptor
{
    private String _prefix;

    public PrefixNameInterceptor( String prefix )
    {
        _prefix = prefix;
    }

    public String rewriteName( String name )
    {
        return _prefix + ProcessPopulate.PREFIX_SEPARATOR + name;
    }
}
