/*
 * Emits one table row per body evaluation of a grid child tag when the enclosing Grid is in its
 * header, rows or footer state. The start hook asks for the body to be buffered only in those
 * three states. The end hook wraps the buffered body in a tr element and appends it straight to
 * the grid's content buffer. When the grid context carries a style, the opening tag gets header,
 * footer, or alternating row styling chosen from the data context's current index. The sort and
 * filter settings are only stored and reset here.
 */
package com.bea.wlw.netui.tags.databinding.grid;

import com.bea.wlw.netui.tags.databinding.grid.style.GridStyleContext;
import com.bea.wlw.netui.util.debug.Debug;

/**
 * Child component of the Grid tag. Renders its content as a table row
 * in the header, row and footer states of the grid.
 */
public class Columns
    extends GridComponent
{
   private static final Debug debug = Debug.getInstance( Columns.class );

   private String sortAction = null;
   private String filterAction = null;
   private String styleClassPrefix = null;
   private boolean sortable = false;
   private boolean filterable = false;

   public String getTagName()
   {
      return "Columns";
   }

   public void setStyleClassPrefix( String styleClassPrefix )
   {
      this.styleClassPrefix = styleClassPrefix;
   }

   public String getStyleClassPrefix()
   {
      return styleClassPrefix;
   }

   public void setFilterable( boolean filterable )
   {
      this.filterable = filterable;
   }

   public boolean isFilterable()
   {
      return filterable;
   }

   public void setSortable( boolean sortable )
   {
      this.sortable = sortable;
   }

   public boolean isSortable()
   {
      return sortable;
   }

   public void setSortAction( String sortAction )
   {
      this.sortAction = sortAction;
   }

   public String getSortAction()
   {
      return this.sortAction;
   }

   public void setFilterAction( String filterAction )
   {
      this.filterAction = filterAction;
   }

   public String getFilterAction()
   {
      return filterAction;
   }

   /**
    * Restores every attribute to its default so that a pooled handler reused for another tag
    * carries no values from its previous use.
    */
   public void release()
   {
      super.release();
      sortAction = null;
      filterAction = null;
      sortable = false;
      filterable = false;
      styleClassPrefix = null;
   }


   /**
    * In any other grid state, such as INIT or HEAD_PAGER, the body is skipped, so this tag adds
    * nothing to those passes.
    */
   protected int renderStartTag( int gridState )
   {
      if ( debug.ON )
      {
         debug.here();
      }

      if ( gridState == Grid.HEADER ||
           gridState == Grid.ROWS ||
           gridState == Grid.FOOTER )
      {
         return EVAL_BODY_BUFFERED;
      }
      return SKIP_BODY;
   }

   /**
    * A row is emitted only when the tag has body content and the grid is in the header, rows or
    * footer state. The result is always EVAL_PAGE.
    */
   protected int renderEndTag( int gridState )
   {
      if ( debug.ON )
      {
         debug.here();
         debug.out( "getContent(): " + getContent() );
      }
      if ( getContent() != null &&
           (gridState == Grid.HEADER ||
            gridState == Grid.ROWS ||
            gridState == Grid.FOOTER) )
      {
         // The opening tag, body and closing tag are appended in that order to the grid's shared
         // buffer, so the row lands after whatever the grid has already collected.
         getGrid().addContent( renderStyle( gridState ) );
         getGrid().addContent( getContent() );
         getGrid().addContent( "</tr>" );
      }
      return EVAL_PAGE;
   }

   /**
    * Builds the opening tr tag for the given state, returning a bare tag when the grid has no
    * style context. Otherwise the style context appends its attributes between "<tr" and ">".
    */
   private String renderStyle( int gridState )
   {
      boolean decorate = getGridContext().getGridStyle() != null;
      if ( !decorate )
      {
         return "<tr>";
      }

      StringBuffer buf = new StringBuffer( 32 );

      GridContext gridContext = getGridContext();
      GridStyleContext gsc = gridContext.getGridStyle();

      buf.append( "<tr" );
      if ( gridState == Grid.HEADER )
      {
         gsc.renderHeaderStyle( buf );
      }
      else if ( gridState == Grid.ROWS )
      {
         // Even indexes take the row style and odd ones the alternating style. For example, index
         // 0 gives the row style, index 1 the alternating style and index 2 the row style again.
         if ( gridContext.getDataContext().getCurrentIndex() % 2 == 0 )
         {
            gsc.renderRowStyle( buf );
         }
         else
         {
            gsc.renderAlternatingRowStyle( buf );
         }
      }
      else if ( gridState == Grid.FOOTER )
      {
         gsc.renderFooterStyle( buf );
      }
      buf.append( ">" );
      return buf.toString();
   }
}
