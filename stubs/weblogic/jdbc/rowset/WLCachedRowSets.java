package weblogic.jdbc.rowset;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Makes {@link WLCachedRowSet}s (part of the server's row-set stand-in) over the JDK's
 * CachedRowSet: a page flow fills one from a query's ResultSet, then shows it in a grid or loads
 * a RowSetForm from it, and writes changes back with <code>acceptChanges(connection)</code>.
 */
public class WLCachedRowSets
{
    /**
     * @param tableName  the table that <code>acceptChanges</code> writes to
     * @param keyColumns the 1-based positions of the key columns
     */
    public static WLCachedRowSet create( ResultSet rs, String tableName, int[] keyColumns )
        throws SQLException
    {
        final CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate( rs );
        crs.setTableName( tableName );
        if ( keyColumns != null )
            crs.setKeyColumns( keyColumns );
        final boolean[] onInsertRow = { false };
        return (WLCachedRowSet)Proxy.newProxyInstance( WLCachedRowSet.class.getClassLoader(), new Class[]{ WLCachedRowSet.class },
            ( proxy, method, args ) -> {
                switch ( method.getName() )
                {
                    case "getRows":
                        return rows( crs );
                    case "getMetaData":
                        return CachedRowSetMetaData.copyOf( crs.getMetaData(), crs.getKeyColumns() );
                    case "moveToInsertRow":
                    case "moveToCurrentRow":
                        onInsertRow[0] = method.getName().equals( "moveToInsertRow" );
                        break;
                    case "findColumn":
                        // A column without a name is unknown, as any other unknown name.
                        if ( args[0] == null )
                            throw new SQLException( "No column name" );
                        break;
                    case "getObject":
                        // An unset column of the insert row reads as null.
                        if ( onInsertRow[0] )
                        {
                            try
                            {
                                return method.invoke( crs, args );
                            }
                            catch ( InvocationTargetException e )
                            {
                                return null;
                            }
                        }
                        break;
                }
                try
                {
                    return method.invoke( crs, args );
                }
                catch ( InvocationTargetException e )
                {
                    throw e.getCause();
                }
            } );
    }

    /**
     * @return the rows as Maps from column name, in any case, to value; CLOBs as RowSetClobs
     */
    private static Map[] rows( CachedRowSet crs )
        throws SQLException
    {
        int current = crs.getRow();
        ResultSetMetaData md = crs.getMetaData();
        List rows = new ArrayList();
        crs.beforeFirst();
        while ( crs.next() )
        {
            Map row = new TreeMap( String.CASE_INSENSITIVE_ORDER );
            for ( int i = 1; i <= md.getColumnCount(); i++ )
            {
                Object value = crs.getObject( i );
                if ( value instanceof Clob )
                    value = new RowSetClob( ( (Clob)value ).getSubString( 1, (int)( (Clob)value ).length() ) );
                row.put( md.getColumnName( i ), value );
            }
            rows.add( row );
        }
        if ( current > 0 )
            crs.absolute( current );
        else
            crs.beforeFirst();
        return (Map[])rows.toArray( new Map[rows.size()] );
    }
}
