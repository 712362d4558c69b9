package com.bea.wlw.netui.tags.databinding.grid;

import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContextException;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContextFactory;
import com.bea.wlw.netui.tags.databinding.grid.style.GridStyleContext;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

/**
 * GridContext shares context values for the Grid and its components.
 */
public final class GridContext
{
    private static final Debug debug = Debug.getInstance( GridContext.class );

    private static final DataContext EMPTY_CONTEXT = DataContextFactory.createEmptyDataContext();

    /**
     * <p>
     * Name of the <code>DataSource</code> to use as the
     * basis of the grid.
     * </p>
     */
    private String dataSource = null;

    /**
     * <p>
     * Name of the grid.
     * </p>
     */
    private String name = null;

    private String imageRoot = null;

    private boolean decorate = false;

    private boolean autoRender = false;

    private int columnCount = 0;

    /**
     * <p>
     * DataContext used by the grid; an empty DataContext until one is set.
     * </p>
     */
    private DataContext dataContext = null;

    /**
     * <p>
     * Style context for the Grid.
     * </p>
     */
    private GridStyleContext gridStyleContext = null;

    public GridContext()
    {
        dataContext = EMPTY_CONTEXT;
    }

    /**
     * Set the root URI for grid images; a trailing "/" is appended
     * unless the value already ends with "/" or "\".
     *
     * @param imageRoot
     */
    public void setImageRoot( String imageRoot )
    {
        if ( imageRoot.endsWith( "/" ) == true || imageRoot.endsWith( "\\" ) == true )
        {
            this.imageRoot = imageRoot;
        }
        else
        {
            this.imageRoot = new StringBuffer().append( imageRoot ).append( "/" ).toString();
        }
    }

    public String getImageRoot()
    {
        if ( imageRoot == null )
        {
            imageRoot = Bundle.getString( "grid.support.uri" );
        }

        return imageRoot;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean getAutoRender()
    {
        return autoRender;
    }


    public void setDataSource( String dataSource )
    {
        this.dataSource = dataSource;
    }


    public String getDataSource()
    {
        return dataSource;
    }


    /**
     * Set the DataContext used by the grid.  If a null value is given,
     * a DataContextException is thrown.
     *
     * @param dataContext
     *                      the DataContext
     * @throws DataContextException
     */
    public void setDataContext( DataContext dataContext ) throws DataContextException
    {
        if ( debug.ON )
        {
            debug.here();
            debug.out( "DataContext identity: " + System.identityHashCode( dataContext ) );
        }

        if ( dataContext == null )
        {
            DataContextException dce = new DataContextException( "The GridContext can not accept a null DataContext" );
            dce.setLocalizedMessage( Bundle.getErrorString( "GridContext_nullDataContextException" ) );
            throw dce;
        }

        this.dataContext = dataContext;
    }


    /**
     * <p>
     * Returns the DataContext for which the GridContext
     * is rendering; an empty DataContext if none has been set.
     * </p>
     *
     * @return
     */
    public DataContext getDataContext()
    {
        return dataContext;
    }

    /**
     * Set the GridStyleContext used by the GridContext.
     *
     * @param gridStyleContext
     */
    public void setGridStyle( GridStyleContext gridStyleContext )
    {
        this.gridStyleContext = gridStyleContext;
    }


    /**
     * Get the GridStyleContext used by the GridContext.
     *
     * @return
     */
    public GridStyleContext getGridStyle()
    {
        return gridStyleContext;
    }


}
