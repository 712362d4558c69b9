package com.bea.wlw.netui.tags.databinding.grid.datacontext;

import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;
import com.bea.wlw.netui.util.exception.LocalizedIllegalStateException;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;
import com.bea.wlw.netui.util.logging.Logger;

import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.sql.RowSet;

import weblogic.jdbc.rowset.CachedRowSetMetaData;
import weblogic.jdbc.rowset.WLCachedRowSet;

/**
 *  This class implements a DataContext abstraction for 
 *  javax.sql.RowSet and derivitive JDBC RowSet 
 *  implementation classes.
 */
public final class RowSetDataContext extends DataContext 
{
  private static final Debug debug = Debug.getInstance(RowSetDataContext.class); 
  private static final Logger logger = Logger.getInstance(RowSetDataContext.class); 
  
  /**
   * The constructor casts any RowSet to this type, so other RowSet implementations throw
   * ClassCastException.
   */
  private WLCachedRowSet rowset = null;
  /**
   * Filled on first use by initRSMD. It stays null for as long as the lookup keeps failing.
   */
  private ResultSetMetaData rsmd = null;
  /**
   * Created on the first next or hasNext call and never recreated, so one instance walks the
   * rowset only once.
   */
  private Iterator iterator = null;
  private Object currentItem = null;
  /**
   * Zero-based index of the row last returned by next. It is -1 until the first row is read.
   */
  private int currentIndex = -1;
  private int iterationStart = 0;
  private int iterationEnd = 0;
  /**
   * Set only by setIterationRange. While false, hasNext just follows the underlying iterator.
   */
  private boolean useIterationRange = false;
  
  /**
   *  @NOTE:  This constructor is package private.
   */
  RowSetDataContext(RowSet rowset) 
  {
    // A null rowset is rejected here, so later calls use the field without checking it.
    if (rowset == null) 
    {
      LocalizedIllegalArgumentException iae = 
        new LocalizedIllegalArgumentException("A RowSetDataContext can not be constructed with a null RowSet.");
      iae.setLocalizedMessage(Bundle.getErrorString("RowSetDataContext_nullRowSet"));
      throw iae;
    }
    this.rowset = (WLCachedRowSet)rowset;
  }

  //
  // IDataSource
  //
  /**
   * getColumnType -- look up the SQL datatype for a colum; the columnIndex
   * is one-based.
   * @param columnIndex
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnType
   */
  public int getColumnType(int columnIndex) 
  {
    // Column indexes are one-based, as in JDBC. Any SQLException gives -1.
    ResultSetMetaData rsmd = initRSMD();
    int ret = -1;
    try {
      ret = rsmd.getColumnType(columnIndex);
    } catch (SQLException ignore) {}

    return ret;
  }

  /**
   * getColumnType -- lookup the SQL type of a column.
   * @param  columnName
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnType
   */
  public int getColumnType(String columnName) 
  {
    // An unknown name maps to -1, which is then looked up like any other index.
    return getColumnType(mapNameToIndex(columnName));
  }

  /**
   * getColumnName -- look up the name of a column from the RowSet metadata.
   * @param  columnIndex
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnName
   */
  public String getColumnName(int columnIndex) 
  {
    rsmd = initRSMD();
    String ret = null;

    try {
      // One-based index. An SQLException yields null.
      ret = rsmd.getColumnName(columnIndex);
    } catch (SQLException ignore) {}

    return ret;
  }


  /**
   * getColumnValue -- return a value from the current row using a column index.
   * @param  index -- The index of the column to return
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnValue(int)
   */
  public Object getColumnValue(int index) 
  {
    if (debug.ON)
    {
      debug.here();
    
      debug.out("currentItem type: " + (getCurrentItem() == null ? "null" : getCurrentItem().getClass().getName())); 
      debug.out("currentItem: " + getCurrentItem());
      debug.out("index: " + index);
      debug.out("columnName: " + getColumnName(index));
      debug.out("currentIndex: " + getCurrentIndex());

      debug.out("containsKey: " + ((Map)getCurrentItem()).containsKey(getColumnName(index)));
      // This is really inconsistent.  RowSets
      // Bundles, Groups, etc. are all Map because of a 
      // 'casting hack' to enforce Map.get(String) access.
      // However, since ValueLists can also appear here in which
      // the get() method is a get(integer) value.  This will allow
      // the bundle 'hack' to work for now.  However, this interface
      // needs to be tweaked so that ValueList methods can access such
      // structures explicitly.
      debug.out("data: " + ((Map)getCurrentItem()).get(getColumnName(index)));
    }

    // The index is resolved to a name and the value is read by that name. An index with no name
    // becomes null and ends in NoSuchDataException from the name check.
    String columnName = getColumnName(index);
    return getColumnValue(columnName);
  }

  /**
   * getColumnValue - return a value from the current row using a column name.
   * @param  columnName
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnValue(java.lang.String)
   */
  public Object getColumnValue(String columnName) 
  {
    // This implementation is becoming hacked due to the diversity of implementation support
    // At some point in the future, it needs to be generalized to a pluggable interface.
    // Some coercion needs to occur here so that if a developer passes a 
    // case-insensitive column name, it does not fail retrieving the column value.
    Map row = (Map)getCurrentItem();

    // currentItem stays null until next has returned a row.
    if (row == null) 
    {
      throw new NoSuchDataException("There is no current row in the RowSet dataset");
    }

    // as specific as RowSetDCI may be about the RowSet impl
    // it is not specific enough to know that name is case
    // insensitive; it is not even specific enough to know 
    // the behavior of RowSet data structures.  So if we fail to provide a platform
    // neutral interface above, then we should at least retrieve the row and
    // columnName in a platform specific way.
    boolean found = false;
    // A name is accepted if it matches any metadata column name, ignoring case. An SQLException
    // during the scan leaves it unmatched.
    try {
      ResultSetMetaData rsmd = initRSMD();

      int count = rsmd.getColumnCount();
      for (int i = 1; i <= count; i++) 
      {
        String tmp = rsmd.getColumnName(i);
        if (tmp.equalsIgnoreCase(columnName))
        {
          found = true;
          break;
        }
      }
    } catch (SQLException ignore) {}


    // Reached for unknown names and for a null columnName.
    if (!found) 
    {
      throw new NoSuchDataException("There is no field named \"" + columnName + "\" in the current row.");
    }

    // take data that's a clob and return a string
    Object o = row.get(columnName);
    // A Clob is read in full into a String. A failed read logs a warning and yields null.
    if (o instanceof Clob) 
    {
      Clob c = (Clob) o;
      try 
      {
        // Clob positions are one-based
        o = c.getSubString(1, (int)c.length());
      } 
      catch (SQLException sql) 
      {
        logger.warn("An exception occurred retrieving the String value from a java.sql.Clob object.", sql);
        o = null;
      }
      if (debug.ON)
      {
        debug.out("***** CLOB found a clob for the column value; return value " + o);
      }
    }

    return o;
  }

  /**
   * getCurrentItem returns the current Map from which data can be retrieved for the 
   * set of rows in the RowSet when using an iterator abstraction.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getCurrentItem
   */
  public Object getCurrentItem()
  {
    return currentItem;
  }

  /**
   * Get the index of the current record.  This value is set by the next
   * method of the DataSource.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getCurrentIndex
   */
  public int getCurrentIndex()
  {
    return currentIndex;
  }

  /**
   * getColumnCount -- get the number of columns in the result set --
   * taking the metadata from the ResultSet.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#getColumnCount
   */
  public int getColumnCount() 
  {
    // Gives -1 if the metadata cannot report a count, whereas EmptyDataContext gives 0.
    ResultSetMetaData rsmd = initRSMD();
    int ret = -1;
	
    try {
      ret = rsmd.getColumnCount();
    } catch (SQLException ignore) {}
 
    return ret;
  }

  /**
   * 
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#next
   */
  public Object next() 
  {
    Iterator iterator = initIterator();
    try 
    {
      // Past the last row, NoSuchElementException propagates before currentItem or currentIndex
      // change.
      currentItem = iterator.next();

      // The first row is index 0, and each later call adds one.
      if (currentIndex == -1) 
      {
        currentIndex = 0;
      } 
      else
      {
        currentIndex++;
      }
	    
      return currentItem;
    } 
    catch (NoSuchElementException nse) 
    {
      throw nse;
    }
  }

  /**
   * Forward iteration over the rowset by row.  This is sensitive to whether the DataSourceStorage has an 
   * iteration range.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#hasNext
   */
  public boolean hasNext() 
  {
    Iterator iterator = initIterator();
    boolean hasNext = false;
	  
    // Example for range [2, 5): initIterator consumes rows 0 and 1. hasNext then stays true while
    // currentIndex < 4, so rows 2, 3 and 4 are returned.
    if (useIterationRange)
    {
      //hasNext should go until iterationEnd - 1
      if (iterator.hasNext() && (currentIndex < (iterationEnd - 1))) 
      {
        hasNext = true;
      }
    }
    else
    {
      hasNext = iterator.hasNext();
    }

    if (debug.ON)
    {
      debug.out("hasNext: " + hasNext);
    }

    return hasNext;
  }

  /**
   * Unwrap this IDataSource and return the RowSet managed by this RowSetDataContext.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#unwrap
   */
  public Object unwrap() 
  {
    return rowset;
  }

  /**
   * Gets the number of rows in the data rowset.
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#size
   */
  public int size() 
  { 
    // Counts every row the rowset holds, regardless of the iteration range or the current
    // position. Any exception prints a stack trace and gives 0.
    try 
    {
      if (rowset == null || rowset.getRows() == null)
      {
        return 0;
      }
      return rowset.getRows().length; 
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Set the iteration range using the start and end parameters
   * @see com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext#setIterationRange
   */
  public void setIterationRange(int start, int end)
  {
    // The call assumes the iteration is already started and at the proper location.
    if (start < 0 || end < 1 || start >= end)
    {
      LocalizedIllegalArgumentException iae = 
        new LocalizedIllegalArgumentException("The iteratiron range [" + start + ", " + end + "] is invalid.");
      iae.setLocalizedMessage(Bundle.getErrorString("RowSetDataContext_illegalIterationRange", new Object[] {new Integer(start), new Integer(end)}));
      throw iae;
    }

    // Valid ranges satisfy 0 <= start < end. The start takes effect only if the iterator has not
    // yet been created, while every hasNext call checks the end.
    iterationStart = start;
    iterationEnd = end;
    useIterationRange = true;
  }

  private final ResultSetMetaData initRSMD() 
  {
    // Metadata is fetched once. On failure rsmd stays null and the next call tries again.
    if (rsmd == null) 
    {
      try 
      {
        rsmd = rowset.getMetaData();
      } 
      catch (Exception ignore) {}
    }

    return rsmd;
  }

  private final Iterator initIterator()
  {
    if (iterator == null)
    {
      try 
      {
        // Assigned before the skip loop below, because next() calls back into this method and must
        // find the iterator already set rather than build a second one.
        iterator = IteratorFactory.makeIterator(rowset);
        if (iterator == null) 
        {
          logger.info("RowSetDataContext: The data structure from which to create an iterator is null.");
          // A null result is replaced by an empty iterator, so hasNext simply reports false.
          iterator = IteratorFactory.EMPTY_ITERATOR;
        }
      } 
      catch (IteratorFactoryException ife) 
      {
        logger.info(ife.getMessage());
        iterator = IteratorFactory.EMPTY_ITERATOR;
      }

      // Reset so that the skip loop and next() count rows from the first one.
      currentIndex = -1;
      if (useIterationRange)
      {
        if (debug.ON)
        {
          debug.out("advance to iteration item: " + iterationStart);
        }
        // skip ahead to the start of the iteration range
        while (iterator.hasNext() && currentIndex < (iterationStart - 1))
        {
          // Each call reads and discards one row. The loop stops at currentIndex iterationStart -
          // 1 (start 2 stops at 1), so the caller's next call to next() returns row
          // iterationStart.
          next();
        }
      }
    }
    return iterator;
  }

  /**
   * Utility method to map from a String column name to an integer column index
   * @param   name -- name of the column
   * @return  index into result set
   */
  private int mapNameToIndex(String name) 
  {
    int columnIndex = -1;

    try 
    {
      // An SQLException from findColumn leaves -1.
      columnIndex = rowset.findColumn(name);
    } catch (SQLException ignore) {}

    return columnIndex;
  }

  /**
   * Return metadata about the current item
   */
  public DataContextItemMetadata getCurrentMetadata()
  {
    // A new metadata object on each call. It reads the rowset's current row only when asked.
    return new RowSetItemMetadata();
  }

  /**
   *  DataContextItemMetadata is a container of metadata about the 
   *  DataContext itemself.  There exists multiple types of DataContext,
   *  includeing RowSet, Collection, and ValueList, each will have 
   *  a different specialization of this abstract class, but the 
   *  following properties are common to all types (where applicable).
   */
  public class RowSetItemMetadata extends DataContextItemMetadata
  {
    public RowSetItemMetadata() {}
  
    /**
     * Returns one item per primary-key column, in column order, pairing its name with its value on
     * the current row. A rowset with no key columns gives an empty iterator.
     */
    public Iterator getRowIdentifiers()
    {
      try
      {
        List list = new ArrayList();
        // The cast requires the metadata to be a CachedRowSetMetaData.
        CachedRowSetMetaData md = (CachedRowSetMetaData)rowset.getMetaData();
        if (md == null)
        {
          LocalizedIllegalStateException ise = 
            new LocalizedIllegalStateException("Can not find row identifiers from a RowSet " +
                                               "whose metadata is null");
          ise.setLocalizedMessage(Bundle.getErrorString("RowSetDataContext_nullMetadata"));
          throw ise;
        }

        // Metadata column indexes are one-based, so the loop runs from 1 to the column count
        // inclusive.
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
          if (md.isPrimaryKeyColumn(i))
          {
            RowIdentifierItem id = new RowIdentifierItem(md.getColumnName(i), 
                                  getColumnValue(i));
            list.add(id);
          }
        }
        if (debug.ON)
        {
          for (int i = 0; i < list.size(); i++)
          {
            debug.out("rowId[" + i + "]: " + list.get(i));
          }
        }
        return list.iterator();
      }
      catch (Exception e)
      {
        // Any failure, such as having no current row while a key column exists, is logged and
        // returns null rather than an empty iterator.
        logger.info("Could not determine a unique identifier for the " + 
                      "current record \"" + 
                      RowSetDataContext.this.getCurrentItem() + "\".", e);
        return null;
      }
    }
  }

}
