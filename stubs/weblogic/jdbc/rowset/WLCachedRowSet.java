package weblogic.jdbc.rowset;

import java.util.Map;

import javax.sql.rowset.CachedRowSet;

/**
 * Stand-in for the server's cached row set: the JDK's CachedRowSet whose rows can also be read
 * as Maps from column name (in any case) to value.  {@link WLCachedRowSets#create} makes one.
 */
public interface WLCachedRowSet
    extends CachedRowSet
{
    Map[] getRows();
}
