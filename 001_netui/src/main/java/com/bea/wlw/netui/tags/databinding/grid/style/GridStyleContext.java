package com.bea.wlw.netui.tags.databinding.grid.style;

import com.bea.wlw.netui.tags.databinding.base.style.AbstractStyleContext;
import com.bea.wlw.netui.util.debug.Debug;

/**
 * <p>
 * The <code>GridStyleContext</code> is used to define CSS style classes that
 * will be added to the HTML generated for a Grid.
 * <table cellpadding="4" cellspacing="4" border="1" class="doc">
 * <caption class="doc">Style Class Names</caption>
 * <tr>
 * <th class="doc">Style Name</th>
 * <th class="doc">Description</th>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-table</td>
 * <td class="doc">Style class for the HTML &lt;TABLE&gt; element</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-header</td>
 * <td class="doc">Style classs for the header &lt;TR&gt; element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-data</td>
 * <td class="doc">Style class for the data &lt;TR&gt; (normal row) element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-alt-data</td>
 * <td class="doc">Style class for the alternate data &lt;TR&gt; element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-footer</td>
 * <td class="doc">Style classs for the footer &lt;TR&gt; element.</td>
 * </tr>
 * </table>
 * </p>
 * <P>
 * For example, if &lt;netui-data:overrideGridStyle prefix="myStyle"&gt; is in
 * effect, the HTML &lt;TABLE&gt; element will be use the CSS "myStyle-table" in
 * its class attribute; similarly, the HTML &lt;TR&gt; elements used as header,
 * data, and footer rows will use the "myStyle-tr-header", "myStyle-tr-data",
 * and "myStyle-tr-footer" style classes.
 * </P>
 * 
 */
public class GridStyleContext
    extends AbstractStyleContext
{
    /**
     * Resolves the class through the gridStyleContextClass cache so that classForName runs at most
     * once.
     */
    private static final Debug debug = Debug.getInstance(GridStyleContext.gridStyleContextClass == null ? (gridStyleContextClass = classForName("com.bea.wlw.netui.tags.databinding.grid.style.GridStyleContext")) : GridStyleContext.gridStyleContextClass);

    // //////////////////////////////////////////////////////////////
    // ATTRIBUTES
    // //////////////////////////////////////////////////////////////

    /**
     * A prefix that is added to the style-class attributes that are rendered
     * for a table. Table tags can override this by a
     * <data-overrideGridStyle> tag.
     */
    private String styleClassPrefix = null;

    /**
     * Style class suffix added to the TABLE element
     */
    static private final String TABLE_SUFFIX = "-table";

    /**
     * Style class suffix added to the header TR element
     */
    static private final String HEADER_ROW_SUFFIX = "-tr-header";

    /***************************************************************************
     * Style class suffix added to each data TR element
     */
    static private final String DATA_ROW_SUFFIX = "-tr-data";

    /***************************************************************************
     * Style class suffix added to each alternating data TR element
     */
    static private final String ALT_DATA_ROW_SUFFIX = "-tr-alt-data";

    /***************************************************************************
     * Style class suffix added to the footer TR element
     */
    static private final String FOOTER_ROW_SUFFIX = "-tr-footer";

    // //////////////////////////////////////////////////////////////
    // METHODS
    // //////////////////////////////////////////////////////////////

    public void setStyleClassPrefix(String styleClassPrefix)
    {
        // No check is made here. A null prefix stays null and shows up as "null" in the rendered
        // class names.
        this.styleClassPrefix = styleClassPrefix;
    }

    public String getStyleClassPrefix()
    {
        return styleClassPrefix;
    }

    /**
     * Appends the header row class, prefix plus "-tr-header". With prefix "myStyle" that gives
     * "myStyle-tr-header".
     */
    public void renderHeaderStyle(StringBuffer buf)
    {
        renderStyle(buf, styleClassPrefix + HEADER_ROW_SUFFIX);
    }

    /**
     * Appends the footer row class, for example "myStyle-tr-footer".
     */
    public void renderFooterStyle(StringBuffer buf)
    {
        renderStyle(buf, styleClassPrefix + FOOTER_ROW_SUFFIX);
    }

    /**
     * Appends the class for alternating data rows, for example "myStyle-tr-alt-data". Choosing
     * which rows alternate is left to the caller.
     */
    public void renderAlternatingRowStyle(StringBuffer buf)
    {
        renderStyle(buf, styleClassPrefix + ALT_DATA_ROW_SUFFIX);
    }

    /**
     * Appends the TABLE element class, for example "myStyle-table".
     */
    public void renderTableStyle(StringBuffer buf)
    {
        renderStyle(buf, styleClassPrefix + TABLE_SUFFIX);
    }

    /**
     * Appends the class for normal data rows, for example "myStyle-tr-data".
     */
    public void renderRowStyle(StringBuffer buf)
    {
        renderStyle(buf, styleClassPrefix + DATA_ROW_SUFFIX);
    }

    static Class gridStyleContextClass;

    /**
     * ClassNotFoundException becomes NoClassDefFoundError so that this can be used in a static
     * field initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
