/*
 * Holds the CSS class names for a cell repeater's ordinary and alternating cells and appends them
 * to a caller's buffer through the inherited renderStyle. When no alternating class has been set,
 * alternating cells are styled with the ordinary cell class.
 */
package com.bea.wlw.netui.tags.databinding.cellrepeater.style;

import com.bea.wlw.netui.tags.databinding.base.style.AbstractStyleContext;
import com.bea.wlw.netui.util.debug.Debug;

public class StyleContext extends AbstractStyleContext
{
   private static final Debug debug = Debug.getInstance(StyleContext.class);

   private String cellClass = null;
   private String alternatingCellClass = null;

   /**
    * Sets the CSS class for cells in the repeater.
    * @param cellClass
    */
   public void setCellClass(String cellClass)
   {
      this.cellClass = cellClass;
   }

   public String getCellClass()
   {
      return cellClass;
   }

   /**
    * Sets the CSS class for the alternating cells in the repeater.
    * @param alternatingCellClass
    */
   public void setAlternatingCellClass(String alternatingCellClass)
   {
      this.alternatingCellClass = alternatingCellClass;
   }

   public String getAlternatingCellClass()
   {
      return this.alternatingCellClass;
   }

   public void renderCellStyle(StringBuffer buf)
   {
      renderStyle(buf, getCellClass());
   }

   public void renderAlternatingCellStyle(StringBuffer buf)
   {
      // A null alternating class means none was configured, so alternating cells reuse the
      // ordinary cell class instead of rendering without a class.
      if (getAlternatingCellClass() != null)
      {
         renderStyle(buf, getAlternatingCellClass());
      }
      else
      {
         renderStyle(buf, getCellClass());
      }
   }

}
