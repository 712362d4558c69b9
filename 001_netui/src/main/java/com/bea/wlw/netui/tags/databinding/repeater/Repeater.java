/*
 * Renders a JSP tag body once for each element of an evaluated data source. All output is gathered
 * in one buffer, and doEndTag writes it to the page. With no nested components, each body pass is
 * appended as the iterator advances. Once a header, item or footer component registers,
 * doAfterBody steps a state machine through INIT, HEADER, ITEM, FOOTER and END, and each component
 * renders only in its own state. Components and pad text append through addContent, and nested
 * tags read the current item and index through the DataAccessProvider methods. doStartTag must run
 * first, because it resets the per-use state and takes the first item.
 */
package com.bea.wlw.netui.tags.databinding.repeater;

import com.bea.wlw.netui.tags.DataAccessProvider;
import com.bea.wlw.netui.tags.DataSourceTag;
import com.bea.wlw.netui.tags.databinding.repeater.pad.PadContext;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.exception.LocalizedUnsupportedOperationException;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Repeater extends DataSourceTag implements DataAccessProvider
{
    private static final Debug debug = Debug.getInstance(Repeater.class);

    /**
     * Render states in the order the structured passes visit them. Components compare against
     * these values, and registerChildTag relies on INIT being below HEADER.
     */
    public static final int INIT   = 0;
    public static final int HEADER = 1;
    public static final int ITEM   = 2;
    public static final int FOOTER = 3;
    public static final int END    = 4;

    /**
     * Bit flags that registerChildTag ORs into have. doAfterBody only tests whether any bit is
     * set, so the distinct values do not change which path runs.
     */
    private static final int HAVE_NOTHING = 0;
    private static final int HAVE_HEADER  = 1;
    private static final int HAVE_ITEM    = 16;
    private static final int HAVE_FOOTER  = 256;

    private int have = HAVE_NOTHING;

    public String getTagName() { return "Repeater"; }

    private String defaultText = null;

    /**
     * Stays -1 until the first item is taken. doStartTag sets it to 0 with the first element, and
     * it grows by one with each advance and with each pad added for a minimum repeat.
     */
    private int currentIndex = -1;
    private Object currentItem = null;
    private Iterator iterator = null;

    private PadContext padContext = null;

    /**
     * Sets the pad context; only the first one set is kept.
     */
    public void setPadContext(PadContext padContext) {
        // Later calls are ignored until the next use or release clears the field.
        if(this.padContext == null) this.padContext = padContext;
        if(debug.ON) debug.out("Repeater padContext = " + padContext);
    }

    // attributes
    public String getDefaultText() {
        return defaultText;
    }
    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    // DataAccessProvider implementation
    public int getCurrentIndex() {
        return currentIndex;
    }
    public Object getCurrentItem() {
        return currentItem;
    }
    /**
     * Always throws, so callers get no metadata for repeated items. The exception carries a
     * localized message that names this tag.
     */
    public Object getCurrentMetadata() {
        LocalizedUnsupportedOperationException uoe =
            new LocalizedUnsupportedOperationException("The " + getTagName()
                                                       + "does not export metadata for its iterated items.");
        uoe.setLocalizedMessage(Bundle.getErrorString("Tags_DataAccessProvider_metadataUnsupported",
                                new Object[] { getTagName() }));
            throw uoe;
    }
    /**
     * Returns the nearest enclosing tag that is itself a DataAccessProvider, so nested bindings
     * can reach an outer repeater's item.
     */
    public DataAccessProvider getProviderParent() {
        return (DataAccessProvider)
	    TagSupport.findAncestorWithClass(this, DataAccessProvider.class);
    }


    // render state
    private int renderState = INIT;
    public int getRenderState() { return renderState; }

    private StringBuffer contentBuffer = null;
    /**
     * Add content between tags to the repeater buffer
     * @param content
     */
    public void addContent(String content) {
        // The buffer is created on first use, so doEndTag writes nothing when no content was ever
        // added. For example, a first chunk of 200 characters sizes it at 1000.
        if (contentBuffer == null)
        {
            // guess an initial capacity to reduce the amount of re-allocations
            int size = (content != null ? 5 * content.length() : 1024);
            contentBuffer = new StringBuffer(size);
        }
        contentBuffer.append(content);
    }

    /**
     * Advances the structured state after one body pass and returns whether the body runs again;
     * children read the new state on the next pass. For a two-element source with no pad context,
     * the passes run INIT, HEADER, ITEM at index 0, ITEM at index 1 and FOOTER, and the call after
     * the FOOTER pass returns SKIP_BODY.
     */
    private int renderStructured()
    {
        int ret = SKIP_BODY;
        if(debug.ON && padContext != null){
            debug.out("\ncurrentIndex: " + currentIndex + "\n" +
                      "checkMaxRepeat: " + padContext.checkMaxRepeat(currentIndex) + "\n" +
                      "checkMinRepeat: " + padContext.checkMinRepeat(currentIndex) + "\n");
        }
        if (renderState == INIT)
        {
            ret = EVAL_BODY_BUFFERED;
            renderState = HEADER;
        }
        else if (renderState == HEADER)
        {
            // An empty source goes straight to the footer. So does a pad context whose
            // checkMaxRepeat already holds at the current index. Otherwise the first item, taken
            // in doStartTag, renders next.
            renderState = (currentItem == null ? FOOTER
                                               : (padContext != null && (padContext == null || padContext.checkMaxRepeat(currentIndex)))
                                                           ? FOOTER
                                                           : ITEM);

            ret = EVAL_BODY_BUFFERED;
        }
        else if (renderState == ITEM)
        {
            if(debug.ON && padContext != null){
                debug.out("\ncurrentIndex: " + currentIndex + "\n" +
                          "checkMaxRepeat: " + padContext.checkMaxRepeat(currentIndex) + "\n" +
                          "checkMinRepeat: " + padContext.checkMinRepeat(currentIndex) + "\n");
            }
            // check for max/min repeat cases here
            if (iterator.hasNext() &&  (padContext == null || ((padContext != null) && !padContext.checkMaxRepeat(currentIndex+1))))
            {
                currentIndex++;
                currentItem = iterator.next();
                ret = EVAL_BODY_BUFFERED;
            }
            else
            {
                // min repeat case
                if(padContext != null && !padContext.checkMinRepeat(currentIndex)){
                    // Pad text stands in for missing items: the current item is cleared, and one
                    // pad is appended per index until checkMinRepeat holds. If it fails at indexes
                    // 2 and 3 but holds at 4, starting from index 2 adds two pads and leaves the
                    // index at 4.
                    currentItem = null;
                    for(int i = currentIndex; !padContext.checkMinRepeat(i); i++){
                        currentIndex++;
                        addContent(padContext.getPadText());
                    }
                }
                renderState = FOOTER;
                ret = EVAL_BODY_BUFFERED;
            }
        }
        else if (renderState == FOOTER)
        {
            // The footer pass has already run, so the body stops here. END answers any later call
            // with SKIP_BODY.
            renderState = END;
            ret = SKIP_BODY;
        }
        else if (renderState == END)
        {
            ret = SKIP_BODY;
        }

        return ret;
    }

    // implementation
    public int doStartTag() throws JspException
    {
        Object source = null;

        // A reused handler starts without the previous use's output, children, item and padding.
        have = HAVE_NOTHING;
        contentBuffer = null;
        padContext = null;
        currentItem = null;
        currentIndex = -1;
        iterator = null;

        // The data source is evaluated only when one was set. When errors have been recorded, the
        // body is skipped, and doEndTag reports them instead of writing output.
        if(getDataSource() != null)
            source = evaluateDataSource();

        if(debug.ON) debug.out("dataSource: " + getDataSource());

        if(hasErrors()) return SKIP_BODY;

        // reset the render state
        renderState = INIT;

        // if there is value for the data attribute, iterate over that
        boolean empty = false;
        if(source != null)
        {
            try
            {
                iterator = IteratorFactory.makeIterator(source);

                // When the factory returns no iterator, the case is logged and the empty iterator
                // replaces it, so the tag renders as empty.
                if (iterator == null)
                {
                    String msg = Bundle.getString("Tags_Repeater_nullIterator");
                    System.err.println(msg);
                    iterator = IteratorFactory.EMPTY_ITERATOR;
                }
            }
            catch (IteratorFactoryException ife)
            {
                // something went bad with the iterator creation
                String msg = Bundle.getString("Tags_Iteration_Error",
                                              new Object[] { ife.getTypeName() });
                // registerTagError returns a message only when it must be thrown now. A null
                // result means the error was recorded, and the hasErrors check below then skips
                // the body.
                msg = registerTagError(msg);
                if(msg != null)
                    throw new JspException(msg);
            }

            if(hasErrors()) return SKIP_BODY;

            // if we have items within the iterator, get it as current item
            if ( iterator != null && iterator.hasNext() )
            {
                // The first element is taken here, so in both modes the first body pass already
                // sees index 0 and its item.
                currentIndex = 0;
                currentItem = iterator.next();
            }
            // otherwise the iterator is empty
            else if ( iterator == null || !iterator.hasNext())
            {
                empty = true;
            }
        }
        else
        {
            empty = true;
        }

        // we have an empty iterator
        if(empty && defaultText != null)
        {
            // With no items and with default text, the default text is the whole output, and no
            // body pass runs, so neither header nor footer appears. Without default text the body
            // is still evaluated with a null item.
            addContent(defaultText);
            return SKIP_BODY;
        }

        return EVAL_BODY_BUFFERED;
    }

    /**
     * After each body pass, any registered component switches to structured rendering. Otherwise
     * the raw body serves as the template for every item.
     */
    public int doAfterBody()
    {
        if(hasErrors()) return SKIP_BODY;

        int ret = SKIP_BODY;

        boolean kids = have > 0;

        if(debug.ON) debug.out("kids: " + kids + "\nrenderState: " + renderStateToString(renderState));

        if(kids)
            ret = renderStructured();
        else   // unstructured iteration
        {
            if (iterator != null)
            {

                // embed content
                if (currentItem != null)
                {
                    addContent(bodyContent.getString());
                    bodyContent.clearBody();
                }

                if (iterator.hasNext())
                {
                    currentIndex++;
                    currentItem = iterator.next();
                    ret = EVAL_BODY_BUFFERED;
                }
            }
        }

        return ret;
    }

    public int doEndTag() throws JspException
    {
        // On errors the buffered content is not written, and reportErrors produces the output
        // instead.
        if(hasErrors()) {
            reportErrors();
            return EVAL_PAGE;
        }

        if(contentBuffer != null)
        {
            try{
                pageContext.getOut().write(contentBuffer.toString());
            }
            catch(IOException io)
            {
                throw new JspException(Bundle.getErrorString("Tags_Repeater_writeBodyContentError",
                                                             new Object[]{io}));
            }
        }

        return EVAL_PAGE;
    }
    
    /**
     * Clears all per-use state, including the default text attribute, which doStartTag leaves
     * alone.
     */
    public void release() 
    {
        super.release();
        currentItem = null;
        currentIndex = -1;
        iterator = null;
        defaultText = null;
        renderState = INIT;
        have = HAVE_NOTHING;
        contentBuffer = null;
        padContext = null;
    }

    public void registerChildTag(RepeaterComponent tag)
    {
        // A header counts only while the state is still INIT. A header that registers later sets
        // no flag, while items and footers count in any state.
        if (renderState < HEADER && tag instanceof RepeaterHeader)
            have |= HAVE_HEADER;
        else if (tag instanceof RepeaterFooter)
            have |= HAVE_FOOTER;
        else if (tag instanceof RepeaterItem)
            have |= HAVE_ITEM;
    }
    
    /**
     * Used only for debug output. Any value outside the five states prints as INVALID STATE.
     */
    private String renderStateToString(int state)
    {
        if(state == INIT) return "INIT";
        if(state == HEADER) return "HEADER";
        if(state == ITEM) return "ITEM";
        if(state == FOOTER) return "FOOTER";
        if(state == END) return "END";
        return "INVALID STATE";
    }
}
