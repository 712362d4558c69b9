package com.bea.wlw.netui.tags.databinding.grid.pager;

import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.tags.databinding.SortFilterService;
import com.bea.wlw.netui.tags.databinding.grid.Grid;
import com.bea.wlw.netui.tags.databinding.grid.GridComponent;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * <p>
 * The <code>Pager</code> tag provides facilites for paging a grid of data.
 * When the <code>Pager</code> tag is included in a grid, the user is provided
 * links to move to the previous or next page. The number of rows to page by can
 * be configured by the pageSize attribute.
 * </p>
 * <p>
 * Note: The <code>Pager</code> tag <b>must</b> be a child of both a
 * <code>Grid</code> tag and a <code>Table</code> tag.
 * </p>
 * 
 * @netui:tag name="Pager" description="The pager tag provides the table navigation funcationlity."
 * @see Grid
 * @see Table
 * @see DataContext
 */
public class Pager
    extends GridComponent
{
    /**
     * Resolves the class through the pagerClass cache so that classForName runs at most once
     * across the static fields. A missing class surfaces as NoClassDefFoundError.
     */
    private static final Debug debug = Debug.getInstance(Pager.pagerClass == null ? (pagerClass = classForName("com.bea.wlw.netui.tags.databinding.grid.pager.Pager")) : Pager.pagerClass);
    private static final Logger logger = Logger.getInstance(Pager.pagerClass == null ? (pagerClass = classForName("com.bea.wlw.netui.tags.databinding.grid.pager.Pager")) : Pager.pagerClass);

    /**
     * This is the page size used when pageSize still holds the -1 sentinel.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Indicates whether this pager should be rendered in the header of the
     * table.
     */
    private boolean renderInHeader = false;
    /**
     * Indicates whether this pager should be rendered in the footer of the
     * table.
     */
    private boolean renderInFooter = false;

    private String action = null;

    /**
     * The value -1 means no size was set, and getPageSize then returns DEFAULT_PAGE_SIZE. Any set
     * value must be positive because renderEndTag divides by it.
     */
    private int pageSize = -1;

    // // // Public methods

    public String getTagName()
    {
        return "Pager";
    }

    /**
     * Set the number of table rows to be displayed when this table is paged.
     * The specified expression should evaluate to a java instances of
     * <code>Integer</code>.
     * 
     * @netui:attribute required="false" expressionLanguage="true" description="Specify the number of table rows to be displayed when the table is paged."
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * Returns the page size, or returns the default, 10, if no page size is
     * specified.
     */
    public int getPageSize()
    {
        return (pageSize == -1) ? DEFAULT_PAGE_SIZE : pageSize;
    }

    /**
     * @netui:attribute description="The name of the action to invoke when the user changes pages. This value is used to construct the href for the anchor tag rendered by the pager."
     */
    public void setAction(String action)
    {
        this.action = action;
    }

    /**
     * Returns the name of the action invoked when the user changes pages.
     */
    public String getAction()
    {
        return action;
    }

    /**
     * Specify that this <code>Pager</code> should be rendered in the footer.
     * 
     * @netui:attribute required="false" defaultExpression="true" rtexprvalue="false" description="Specify that this <code>Pager</code> should be rendered in the footer."
     */
    public void setRenderInFooter(boolean renderInFooter)
    {
        this.renderInFooter = renderInFooter;
    }

    /**
     * Returns true iff the Pager will be rendered in the footer.
     */
    public boolean getRenderInFooter()
    {
        return renderInFooter;
    }

    /**
     * Specify that this <code>Pager</code> should be rendered in the header.
     * 
     * @netui:attribute required="false" defaultExpression="true" rtexprvalue="false" description="Specify that this <code>Pager</code> should be rendered in the header."
     */
    public void setRenderInHeader(boolean renderInHeader)
    {
        this.renderInHeader = renderInHeader;
    }

    /**
     * Get whether or not this <code>Pager</code> will be rendered in the
     * header.
     * 
     * @return true iff the <code>Pager</code> will be rendered in the header.
     */
    public boolean getRenderInHeader()
    {
        return renderInHeader;
    }

    /**
     * This resets every attribute to its field default so that a reused tag instance starts clean.
     * A pageSize of -1 means getPageSize falls back to 10 again.
     */
    public void release()
    {
        super.release();
        renderInHeader = false;
        renderInFooter = false;
        action = null;
        pageSize = -1;
    }

    // // // Base class abstract methods overrides

    /**
     * @return <CODE>SKIP_BODY</CODE>
     */
    protected int renderStartTag(int gridState)
    {
        return SKIP_BODY;
    }

    protected int renderEndTag(int gridState)
        throws JspException
    {
        DataContext dc = getGridContext().getDataContext();

        String gridName = getGridContext().getName();
        SortFilterService svc = SortFilterService.getInstance(pageContext.getRequest());

        // currentPage is zero-based. The location text adds 1 for display.
        int currentPage = svc.getCurrentPage(gridName);
        int pageSize = getPageSize();

        //
        // If the current page is out of range, reset to 0. If the
        // table's data changes out from under a stored current page of
        // 22, for example, and there are only 2 pages, nothing good
        // will come of it.
        //
        if (currentPage > (dc.size() - 1) / pageSize)
        {
            // The stored page is replaced only for this rendering. The next and previous links are
            // built from the reset value.
            System.err.println("The current page \"" + currentPage + "\" is out of range for this data set; resetting to zero.");
            currentPage = 0;
        }

        // Ask the DataContext to iterate only on the rows the Grid should
        // be seeing this time around.
        try
        {
            // The iteration window starts at currentPage * pageSize and spans pageSize rows. For
            // example, page 2 with size 10 gives 20 to 30.
            dc.setIterationRange(currentPage * pageSize, (currentPage * pageSize) + pageSize);
        }

        //
        // Catch anything thrown. If we can propagate it, we will.
        // Otherwise we'll gobble the error, but log it so the developer
        // knows what happened.
        //
        catch (Exception e)
        {
            logger.info("Caught an error setting the iteration range: " + e);
            String msg = e.getLocalizedMessage();
            // Only a non-null result from registerTagError is thrown here. Otherwise rendering
            // continues to the hasErrors check.
            msg = registerTagError(msg);
            if (msg != null) throw new JspException(msg);
        }

        //
        // Propagate any tag errors that have occurred before.
        //
        if (hasErrors())
        {
            // Reporting errors replaces the pager output. EVAL_PAGE still lets the rest of the
            // page render.
            reportErrors();
            return EVAL_PAGE;
        }

        if (gridState == Grid.HEAD_PAGER && getRenderInHeader() || gridState == Grid.FOOT_PAGER && getRenderInFooter())
        {
            // Figure just how many pages of data there actually are...
            int lastPage = ((dc.size() % pageSize) == 0) ? dc.size() / pageSize : (dc.size() / pageSize) + 1;

            // The lastPage above is the page count rounded up: 25 rows at 10 per page give 3, and
            // 20 rows give 2. An empty data set gives 0, which becomes -1 to mark that no links
            // are wanted.
            if (lastPage == 0) lastPage = -1;

            if (debug.ON)
            {
                debug.out("currentPage: " + currentPage);
                debug.out("pageSize: " + pageSize);
                debug.out("last page: " + lastPage);
            }

            StringBuffer buf = new StringBuffer(256);

            // Both numbers are 1-based. With no data the total is shown as 1 rather than 0 or -1.
            String loc = formatString("pager.location", new Object[]
            {
                new Integer(currentPage + 1), lastPage <= 0 ? new Integer(1) : new Integer(lastPage)
            });

            buf.append(loc);

            // With an empty data set only the location text is written, with no navigation links.
            if (lastPage > -1)
            {
                // A previous link is written only past the first, zero-based page.
                if (currentPage > 0)
                {
                    // The link carries the grid's query parameters with the page set to
                    // currentPage - 1.
                    String url = writeURL(getAction(), SortFilterService.getInstance(pageContext.getRequest()).getQueryParamsMapWithPage(gridName, currentPage - 1));

                    if (debug.ON) debug.out("pager.previouspage URL: " + url);

                    String prev = formatString("pager.previouspage", new Object[]
                    {
                        url
                    });

                    buf.append(prev);
                }

                // currentPage + 1 is the 1-based position, so no next link is written on the last
                // page. For example, page index 2 of 3 gives no link.
                if (lastPage > -1 && (currentPage + 1) != lastPage)
                {
                    String url = writeURL(getAction(), SortFilterService.getInstance(pageContext.getRequest()).getQueryParamsMapWithPage(gridName, currentPage + 1));

                    if (debug.ON) debug.out("pager.nextpage URL: " + url);

                    String next = formatString("pager.nextpage", new Object[]
                    {
                        url
                    });

                    buf.append(next);
                }
            }
            // gridState cannot be both HEAD_PAGER and FOOT_PAGER, so the buffer is written at most
            // once per call.
            if (gridState == Grid.HEAD_PAGER && getRenderInHeader()) write(buf.toString());
            if (gridState == Grid.FOOT_PAGER && getRenderInFooter()) write(buf.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * The URL is built in three steps: the action URL, then the full URL with params, then a
     * rewrite as secure or unsecure depending on needsSecure. The result is null if the URL is
     * malformed and registerTagError returns null.
     */
    private final String writeURL(String where, Map params)
        throws JspException
    {
        String url = null;

        try
        {
            where = PageflowTagUtils.createActionURL(pageContext, where);

            url = PageflowTagUtils.computeURL(pageContext, null, where, null, null, params, null, true);

            String type = URLRewriter.ACTION_UNSECURE;

            if (URLRewriterService.needsSecure(pageContext.getRequest(), pageContext.getServletContext(), url, true)) type = URLRewriter.ACTION_SECURE;

            url = URLRewriterService.rewriteURL(pageContext.getServletContext(), pageContext.getRequest(), pageContext.getResponse(), url, type);
        }

        catch (MalformedURLException e)
        {
            System.err.println("MalformedURLException");
            String msg = Bundle.getErrorString("Tags_Pager_malformedURL", new Object[]
            {
                e.getMessage()
            });
            msg = registerTagError(msg);
            if (msg != null) throw new JspException(msg);
        }

        return url;
    }

    /**
     * This field has no initializer, so it starts null and is filled by the first static field
     * that needs it.
     */
    static Class pagerClass;

    /**
     * ClassNotFoundException is wrapped in an unchecked error so that this can be called from
     * static field initializers.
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
