/*
 * Holds CLOB text in a StringBuilder and maps JDBC's 1-based positions to its 0-based indexes;
 * setString past the end first pads the gap with null characters.
 */
package weblogic.jdbc.rowset;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Stand-in for the server's row-set CLOB: text held in memory, with 1-based positions.
 */
public class RowSetClob
    implements Clob, Serializable
{
    private StringBuilder text = new StringBuilder();

    public RowSetClob()
    {
    }

    public RowSetClob( String text )
    {
        this.text.append( text );
    }

    public long length()
    {
        return text.length();
    }

    public String getSubString( long pos, int length )
    {
        int start = (int)pos - 1;
        return text.substring( start, Math.min( text.length(), start + length ) );
    }

    public Reader getCharacterStream()
    {
        return new StringReader( text.toString() );
    }

    public int setString( long pos, String str )
    {
        text.setLength( Math.max( text.length(), (int)pos - 1 ) );
        text.replace( (int)pos - 1, Math.min( text.length(), (int)pos - 1 + str.length() ), str );
        return str.length();
    }

    public int setString( long pos, String str, int offset, int len )
    {
        return setString( pos, str.substring( offset, offset + len ) );
    }

    public void truncate( long len )
    {
        text.setLength( (int)len );
    }

    public String toString()
    {
        return text.toString();
    }

    public InputStream getAsciiStream() throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public long position( String searchstr, long start )
    {
        int i = text.indexOf( searchstr, (int)start - 1 );
        return i < 0 ? -1 : i + 1;
    }

    public long position( Clob searchstr, long start ) throws SQLException
    {
        return position( searchstr.getSubString( 1, (int)searchstr.length() ), start );
    }

    public OutputStream setAsciiStream( long pos ) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Writer setCharacterStream( long pos ) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void free()
    {
        text = new StringBuilder();
    }

    public Reader getCharacterStream( long pos, long length )
    {
        return new StringReader( getSubString( pos, (int)length ) );
    }
}
