package com.bea.wlw.netui.tags.databinding.grid.datacontext;

import com.bea.wlw.netui.util.iterator.IteratorFactory;

import java.util.Iterator;

public final class EmptyDataContext extends DataContext 
{
  public EmptyDataContext() {}

  //
  // IDataSource
  //
  public int getColumnType(int columnIndex)
  {
    return -1;
  }
  
  public int getColumnType(String columnName)
  {
    return -1;
  }
  
  public String getColumnName(int columnIndex)
  {
    return null;
  }
  
  public Object getColumnValue(int columnIndex)
  {
    return null;
  }
  
  public Object getColumnValue(String columnName)
  {
    return null;
  }

  public String getCurrentUniqueIdentifier()
  {
    return null;
  }
  
  public Object getCurrentItem()
  {
    return null;
  }

  /**
   * -1 is also the index a RowSetDataContext reports before its first row.
   */
  public int getCurrentIndex()
  {
    return -1;
  }

  public int getColumnCount()
  {
    return 0;
  }

  public Object next() 
  {
    // Returns null rather than throwing, so a caller that skips hasNext gets no exception here.
    return null;
  }

  public boolean hasNext() 
  {
    return false;
  }

  public Object unwrap() 
  {
    return null;
  }

  public int size() 
  {
    return 0;
  }

  public void setIterationRange(int startIteration, int endIteration)
  {
    // no-op.
  }

  public DataContextItemMetadata getCurrentMetadata()
  {
    // A fresh metadata object is made on each call; it holds no state.
    return new EmptyDataContextItemMetadata();
  }

  public class EmptyDataContextItemMetadata extends DataContextItemMetadata
  {
    public EmptyDataContextItemMetadata() 
    {
    }

    public Iterator getRowIdentifiers()
    {
      return IteratorFactory.EMPTY_ITERATOR;
    }
  }
}
