/*
 * Builds the header and data rows that a Grid emits when auto rendering is on, reading column
 * names and values straight from the grid context's data context. Each public entry returns a
 * finished string of tr elements for the grid to append to its buffer. The private helpers write
 * the opening tr tag, adding style attributes only when the grid context has a style. Column names
 * and values are HTML-filtered before being written into td cells.
 */
package com.bea.wlw.netui.tags.databinding.grid;

import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.util.debug.Debug;

import org.apache.struts.util.ResponseUtils;

/**
 * Static class that renders <tr> elements for the default tags.
 */
final class DefaultGridRenderer
{
   private static final Debug debug = Debug.getInstance(DefaultGridRenderer.class);

   /**
    * The decorate flag is computed once by each caller and passed in, so these helpers only call
    * the style context when it is known to be non-null.
    */
   private static final void renderHeaderStyle( GridContext gridContext,
                                                boolean decorate,
                                                StringBuffer buf )
   {
      if( decorate )
      {
         buf.append( "<tr " );
         gridContext.getGridStyle().renderHeaderStyle( buf );
         buf.append( ">" );
      }
      else
      {
         buf.append( "<tr>" );
      }
   }

   private static final void renderRowStyle( GridContext gridContext,
                                             boolean decorate,
                                             int rowCount,
                                             StringBuffer buf )
   {
      if( decorate )
      {
         buf.append( "<tr " );
         // The counter starts at 0 in the caller, so the first, third and fifth rows take the row
         // style and the second and fourth the alternating style.
         if ( rowCount % 2 == 0 )
         {
            gridContext.getGridStyle().renderRowStyle( buf );
         }
         else
         {
            gridContext.getGridStyle().renderAlternatingRowStyle( buf );
         }

         buf.append( ">" );
      }
      else
      {
         buf.append( "<tr>" );
      }
   }

   private static void renderFooterStyle( GridContext gridContext,
                                          boolean decorate,
                                          StringBuffer buf )
   {
      if( decorate )
      {
         buf.append( "<tr " );
         gridContext.getGridStyle().renderFooterStyle( buf );
         buf.append( ">" );
      }
      else
      {
         buf.append( "<tr>" );
      }
   }

   static String autoGenerateHeader( GridContext gridContext )
   {
      DataContext dataContext = gridContext.getDataContext();
      boolean decorate = (gridContext.getGridStyle() != null);

      // If the column count cannot be read, cols stays 0 and the header is an empty tr element.
      int cols = 0;
      try
      {
         cols = dataContext.getColumnCount();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      StringBuffer buf = new StringBuffer( 256 );
      renderHeaderStyle( gridContext, decorate, buf);

      // first output the column headers
      {
         String filtered = null;
         String columnName = null;
         // Column numbers run from 1 to cols inclusive. A count of 3 therefore asks the data
         // context for columns 1, 2 and 3.
         for (int i = 1; i <= cols; i++)
         {
            columnName = dataContext.getColumnName(i);

            // ResponseUtils.filter escapes HTML-sensitive characters so that column names appear
            // as text instead of markup.
            filtered = ResponseUtils.filter(columnName);
            buf.append("<td>");
            buf.append(filtered);
            buf.append("</td>");
         }
      }
      buf.append( "</tr>" );
      return buf.toString();
   }

   static String autoGenerateRows( GridContext gridContext )
   {
      DataContext dataContext = gridContext.getDataContext();
      boolean decorate = gridContext.getGridStyle() != null;

      StringBuffer buf = new StringBuffer( 512 );

      // this is pretty simple, don't try to be fancy and we just go through all columns and
      // write out data.
      int rowCount = 0;
      // Consumes the data context to its end, so rows read here are no longer available to any
      // later reader of the same context.
      while( dataContext.hasNext() )
      {
         dataContext.next();

         renderRowStyle( gridContext, decorate, rowCount, buf );

         // The column count is read again for each row, after next() has moved to it.
         int cols = dataContext.getColumnCount();
         for ( int i = 1; i <= cols; ++i )
         {
            Object value = dataContext.getColumnValue( i );

            buf.append( "<td>" );
            // A null value is written as the literal text "null". Any other value is converted
            // with toString and then HTML-filtered.
            buf.append( (value == null) ? "null" : ResponseUtils.filter( value.toString() ) );
            buf.append( "</td>" );
         }

         buf.append( "</tr>" );
         ++rowCount;
      }

      return buf.toString();
   }
}
