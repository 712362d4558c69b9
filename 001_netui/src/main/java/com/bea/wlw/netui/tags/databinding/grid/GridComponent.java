/*
 * Base for tags nested in a Grid. prepare finds the nearest enclosing Grid and caches both that
 * grid and its grid context for subclasses. Until prepare runs, getGrid and getGridContext return
 * null, and getCurrentRenderState needs the cached grid. release drops both references, so prepare
 * must run again on each reuse.
 */
package com.bea.wlw.netui.tags.databinding.grid;

import com.bea.wlw.netui.tags.databinding.base.StructuredBaseTag;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Superclass of all structured tags that exist inside of a <grid> tag.
 */
public abstract class GridComponent
        extends StructuredBaseTag
{
   private static final Debug debug = Debug.getInstance(GridComponent.class);

   private GridContext gridContext = null;
   private Grid grid = null;

   public void release()
   {
      super.release();

      this.gridContext = null;
      this.grid = null;
   }

   protected int getCurrentRenderState()
   {
      return grid.getRenderState();
   }

   protected void prepare()
   {
      if ( debug.ON )
      {
         debug.here();
      }

      // The enclosing Grid is found by walking up the tag ancestors. The context is read from that
      // grid at this point, so the cached reference is the context the grid holds when prepare
      // runs.
      this.grid = (Grid) TagSupport.findAncestorWithClass(this, Grid.class);
      this.gridContext = this.grid.getGridContext();
   }

   protected Class getValidContainerType()
   {
      return Grid.class;
   }

   protected final GridContext getGridContext()
   {
      return this.gridContext;
   }

   protected final Grid getGrid()
   {
      return grid;
   }
}
