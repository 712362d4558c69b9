/*
 * Copies the column metadata of a JDBC ResultSetMetaData into the JDK's RowSetMetaDataImpl and
 * keeps the set of 1-based key column positions that isPrimaryKeyColumn checks.
 */
package weblogic.jdbc.rowset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * Stand-in for the server's row-set metadata, which also knows the key columns.
 */
public class CachedRowSetMetaData
    extends RowSetMetaDataImpl
{
    private Set keyColumns = new HashSet();

    public boolean isPrimaryKeyColumn( int column )
        throws SQLException
    {
        return keyColumns.contains( Integer.valueOf( column ) );
    }

    /**
     * @return a copy of <code>md</code> whose key columns are <code>keyColumns</code> (1-based)
     */
    static CachedRowSetMetaData copyOf( ResultSetMetaData md, int[] keyColumns )
        throws SQLException
    {
        CachedRowSetMetaData copy = new CachedRowSetMetaData();
        copy.setColumnCount( md.getColumnCount() );
        for ( int i = 1; i <= md.getColumnCount(); i++ )
        {
            copy.setColumnName( i, md.getColumnName( i ) );
            copy.setColumnLabel( i, md.getColumnLabel( i ) );
            copy.setColumnType( i, md.getColumnType( i ) );
            copy.setColumnTypeName( i, md.getColumnTypeName( i ) );
            copy.setTableName( i, md.getTableName( i ) );
            copy.setNullable( i, md.isNullable( i ) );
            copy.setPrecision( i, md.getPrecision( i ) );
            copy.setScale( i, md.getScale( i ) );
        }
        for ( int i = 0; keyColumns != null && i < keyColumns.length; i++ )
            copy.keyColumns.add( Integer.valueOf( keyColumns[i] ) );
        return copy;
    }
}
