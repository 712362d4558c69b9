package com.bea.wlw.netui.util.iterator;

/**
 * Thrown when no iterator can be made over an object of some type.
 */
public class IteratorFactoryException
    extends Exception
{
    private String _typeName = null;

    public IteratorFactoryException( String message, String typeName )
    {
        super( message );
        _typeName = typeName;
    }

    /**
     * @return the name of the type that could not be iterated
     */
    public String getTypeName()
    {
        return _typeName;
    }
}
