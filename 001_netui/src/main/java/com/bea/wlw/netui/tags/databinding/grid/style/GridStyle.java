package com.bea.wlw.netui.tags.databinding.grid.style;

import com.bea.wlw.netui.tags.databinding.grid.GridComponent;
import com.bea.wlw.netui.util.debug.Debug;

/**
 * <p>
 * The <code>GridStyle</code> is used to define CSS style classes that will be
 * added to the HTML generated for table rows and columns.
 * 
 * <table cellpadding="2" cellspacing="2" class="doc">
 * <tr>
 * <th class="doc">Style Name</th>
 * <th class="doc">Description</th>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-table</td>
 * <td class="doc">Style class for the HTML <code>&lt;TABLE&gt;</code>
 * element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-header</td>
 * <td class="doc">Style classs for the header <code>&lt;TR&gt;</code>
 * element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-data</td>
 * <td class="doc">Style class for the data <code>&lt;TR&gt;</code> (normal
 * row) element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-alt-data</td>
 * <td class="doc">Style class for the alternate data <code>&lt;TR&gt;</code>
 * element.</td>
 * </tr>
 * <tr>
 * <td class="doc"><code>prefix</code>-tr-footer</td>
 * <td class="doc">Style classs for the footer <code>&lt;TR&gt;</code>
 * element.</td>
 * </tr>
 * </table>
 * 
 * </p>
 * <P>
 * For example, if a &lt;netui-data:overrideGridStyle prefix="myStyle"&gt; is
 * in effect, the HTML <TABLE> element will be use the CSS "myStyle-table" in
 * its class attribute; similarly, the HTML <TR> elements used as header, data,
 * and footer rows will use the "myStyle-tr-header", "myStyle-tr-data", and
 * "myStyle-tr-footer" style classes.
 * </P>
 * 
 * @netui:tag name="GridStyle" description="The grid style tag that contains the escape style names."
 */
public class GridStyle
    extends GridComponent
{
    /**
     * Resolves the class through the gridStyleClass cache so that classForName runs at most once.
     */
    private static final Debug debug = Debug.getInstance(GridStyle.gridStyleClass == null ? (gridStyleClass = classForName("com.bea.wlw.netui.tags.databinding.grid.style.GridStyle")) : GridStyle.gridStyleClass);

    /**
     * The context collects the tag's attributes and is handed to the grid in renderEndTag.
     */
    private GridStyleContext gridStyleContext = new GridStyleContext();

    // // // Public methods

    public String getTagName()
    {
        return "GridStyle";
    }

    /**
     * @netui:attribute required="false" rtexprvalue="true" description="The style class prefix value."
     */
    public void setStyleClassPrefix(String styleClassPrefix)
    {
        gridStyleContext.setStyleClassPrefix(styleClassPrefix);
    }

    public String getStyleClassPrefix()
    {
        return gridStyleContext.getStyleClassPrefix();
    }

    public void release()
    {
        super.release();
        // A fresh context is created rather than clearing the prefix, so the instance already
        // given to setGridStyle is not changed.
        gridStyleContext = new GridStyleContext();
    }

    // // // Base class abstract method overrides

    /**
     * @return <CODE>SKIP_BODY</CODE>
     */
    protected int renderStartTag(int gridState)
    {
        return SKIP_BODY;
    }

    protected int renderEndTag(int gridState)
    {
        // The context is passed at the end tag, after all attributes have been set on it.
        getGrid().setGridStyle(gridStyleContext);
        return EVAL_PAGE;
    }

    static Class gridStyleClass;

    /**
     * ClassNotFoundException is wrapped so that this can run inside a static initializer.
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
