/*
 * Chooses a DataContext for a grid data source: a RowSet is wrapped in a RowSetDataContext, null
 * gets an empty context, and any other type is rejected with a DataContextException that carries a
 * localized message.
 */
package com.bea.wlw.netui.tags.databinding.grid.datacontext;

import com.bea.wlw.netui.util.Bundle;

import javax.sql.RowSet;

public class DataContextFactory 
{

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private DataContextFactory() {}

  public final static DataContext createDataContext(Object dataSource) throws DataContextException
  {
    if (dataSource instanceof RowSet) 
    {
      return new RowSetDataContext((RowSet)dataSource);
    }

    if (dataSource == null)
    {
      return createEmptyDataContext();
    }
    
    // Reached only by sources that are neither a RowSet nor null; the plain message names the
    // source's class.
    DataContextException dce = 
      new DataContextException("Can not create a Grid DataContext from a data " +
                               "source of type \"" + 
                               (dataSource != null ? dataSource.getClass().getName() : "null"));
    if (dataSource == null)
    {
      dce.setLocalizedMessage(Bundle.getErrorString("DataContextFactory_nullDataSource"));
    } 
    else 
    {
      dce.setLocalizedMessage(Bundle.getErrorString("DataContextFactory_invalidDataSource", 
                                                    new Object[]{dataSource.getClass().getName()}));
    }
    throw dce;
  }

  public final static DataContext createEmptyDataContext()
  {
    return new EmptyDataContext();
  }
}
