package com.bea.wlw.netui.tags.databinding.grid.datacontext;

import java.util.Iterator;

/**
 *   The DataContext provides a common interface for different
 *   types of data sources that needs to be managed as a 
 *   collection of rows and columns.  The primary use of 
 *   this interface is as an abstraction to enable the Grid tag
 *   to support multiple types of data sources.
 */
public abstract class DataContext
{
  /**
   * Unused by the classes here.
   */
  protected static final String EMPTY_STRING = "";

  public DataContext() {}

  /**
   * Returns the SQL type (as defined in java.sql.Types) of the column 
   * provided by the column index parameter.
   * @see java.sql.Types
   * @param   columnIndex   the index of the column in the data source 
   *                        of table from which to retrieve the type.
   * @return  The SQL column type of the column specified by the parameter, 
   *          or -1 if the column does not exist.
   */
  public abstract int getColumnType(int columnIndex);

  /**
   * Returns the SQL type (as defined in java.sql.Types) of the column 
   * provided by the column name parameter.
   * @see java.sql.Types
   * @param   columnName    the name of the column in the data source or table
   *                        from which to retrieve the type.  This vakue is 
   *                        NOT case-sensitive.
   * @return  The SQL column type of the column specified by the parameter, 
   *          or -1 if the column does not exist.
   */
  public abstract int getColumnType(String columnName);

  /**
   * Returns the name of the column provided by the column index parameter.
   * @param   columnIndex   the index of the column in the data source 
   *                        of table from which to retrieve the type.
   * @return  The name of the column specified by the parameter, or null 
   *          if the column does not exist.
   */
  public abstract String getColumnName(int columnIndex);

  /**
   * Returns the value of the column on the current record provided by 
   * the column index parameter.
   * @param   columnIndex   the index of column whose value will be returned.
   * @return  The value of the column specified by the parameter, or null 
   *          if the column does not exist.
   */
  public abstract Object getColumnValue(int columnIndex);

  /**
   * Returns the value of the column on the current record provided by 
   * the column name parameter.
   * @param   columnName    the name of the column whose value will 
   *                        be returned.
   * @return  The value of the column specified by the parameter, or null 
   *          if the column does not exist.
   */
  public abstract Object getColumnValue(String columnName);

  /**
   * Returns the current record from which column values can be retrieved.
   * 
   * @return The current record from which column values can be retrieved.
   */
  public abstract Object getCurrentItem();

  /**
   * Returns the index of the current item.  
   * 
   * @return The index of the current item.
   */
  public abstract int getCurrentIndex();

  /**
   * Get the number of columns in the data context.
   * @return The nimber of columns in the data context.
   */
  public abstract int getColumnCount();

  /**
   *  Move to the next element in the DataContext and return
   *  the new current element.
   *  @return The new current element
   *  @throws NoSuchElementException
   */
  public abstract Object next();

  /**
   *  Determine if there is another element in the DataContext to 
   *  which to advance.
   *  @return <code>true</code> if there is another element in the DataContext teo which to advance.
   */
  public abstract boolean hasNext();

  /**
   *  Get the wrapped Object in which this IDataSource is a facade.
   *  This object may not be thread-safe nor synchronous with application data accesses or updates. 
   */
  public abstract Object unwrap();

  /**
   *  The size of the DataContext.
   *  @return The size of the DataSource.  The actual data may not be thread-safe or synchronous with the actual data.
   */
  public abstract int size();

  /**
   * DataContext.setIterationRange allows the user to set an interation rang.
   * The call assumes that the iteration is already started and at the proper initial
   * position.
   */
  public abstract void setIterationRange(int startIteration, int endIteration);

  /**
   * Metadata about the current item. Both implementations in this package build a new metadata
   * object on every call.
   */
  public abstract DataContextItemMetadata getCurrentMetadata();

  /**
   * DataContextItemMetadata is a container of metadata about the 
   * DataContext itemself.  There exists multiple types of DataContext,
   * includeing RowSet, Collection, and ValueList, each will have 
   * a different specialization of this abstract class, but the 
   * following properties are common to all types (where applicable).
   */
  public static abstract class DataContextItemMetadata
  {
    
    /**
     * Returns a Iterator over RowIdentifierItem objects, which are used to 
     * explicitly identify the element of the data item that uniquely 
     * identifies the current item.  This is not applicable to ValueLists, 
     * but IS applicable to RowSets and Collections.  [Should an iterator 
     * of columns or properties be returned for which this iterator 
     * contains the unique identifiers?]
     */     
    public abstract Iterator getRowIdentifiers();
  }

  /**
   * Pairs a column name with that column's value on the current row. The no-argument constructor
   * leaves both null.
   */
  public static class RowIdentifierItem
  {
    private String name = null;
    private Object value = null;

    public RowIdentifierItem(){}

    /**
     * Name and value are stored as given, and either may be null.
     */
    public RowIdentifierItem(String name, Object value) 
    {
      this();
      this.name = name;
      this.value = value;
    }

    public String getName() 
    {
      return name;
    }

    public Object getValue() 
    {
      return value;
    }

    public String toString() 
    {
      // Produces "rowId name: <name> rowId value: <value>", with null printed as "null".
      // RowSetDataContext writes this to debug output.
      return "rowId name: " + name + " rowId value: " + value;
    }
  }

}
