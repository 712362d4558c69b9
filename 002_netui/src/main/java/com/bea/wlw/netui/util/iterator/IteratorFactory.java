package com.bea.wlw.netui.util.iterator;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes an Iterator over the data structures that tags iterate: Iterators, Collections,
 * Enumerations, arrays, the values of a Map, and the rows of a ResultSet (or RowSet), each row
 * given as a Map from column name (in any case) to value.
 */
public class IteratorFactory
{
    public static final Iterator EMPTY_ITERATOR = Collections.EMPTY_LIST.iterator();

    /**
     * @return an Iterator over <code>obj</code>, or <code>null</code> when <code>obj</code> is null
     * @throws IteratorFactoryException when <code>obj</code> can not be iterated
     */
    public static Iterator makeIterator( Object obj )
        throws IteratorFactoryException
    {
        if ( obj == null )
            return null;
        else if ( obj instanceof Iterator )
            return (Iterator)obj;
        else if ( obj instanceof Collection )
            return ( (Collection)obj ).iterator();
        else if ( obj instanceof Map )
            return ( (Map)obj ).values().iterator();
        else if ( obj instanceof Enumeration )
            return Collections.list( (Enumeration)obj ).iterator();
        else if ( obj.getClass().isArray() )
        {
            ArrayList list = new ArrayList();
            for ( int i = 0; i < Array.getLength( obj ); i++ )
                list.add( Array.get( obj, i ) );
            return list.iterator();
        }
        else if ( obj instanceof ResultSet )
        {
            try
            {
                ResultSet rs = (ResultSet)obj;
                ResultSetMetaData md = rs.getMetaData();
                ArrayList rows = new ArrayList();
                rs.beforeFirst();
                while ( rs.next() )
                {
                    Map row = new TreeMap( String.CASE_INSENSITIVE_ORDER );
                    for ( int i = 1; i <= md.getColumnCount(); i++ )
                        row.put( md.getColumnName( i ), rs.getObject( i ) );
                    rows.add( row );
                }
                return rows.iterator();
            }
            catch ( SQLException e )
            {
                throw new IteratorFactoryException( e.getMessage(), obj.getClass().getName() );
            }
        }
        throw new IteratorFactoryException( "No iterator can be made over an object of type " + obj.getClass().getName(),
                                            obj.getClass().getName() );
    }
}
