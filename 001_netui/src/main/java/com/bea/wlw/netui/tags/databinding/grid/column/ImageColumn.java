package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.tags.databinding.grid.Grid;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import javax.servlet.jsp.JspException;

/**
 * This class implements an <code>ImageColumn</code>. Use this column to render
 * icons and images appropriate for data in a column.  The <code>ImageColumn</code>s
 * indicate it's images attributes using the typical HTML &lt;img&gt; tag attributes.
 */
public class ImageColumn extends SortFilterColumn
{
    private static final Debug debug = Debug.getInstance( ImageColumn.class );

    private static final Logger logger = Logger.getInstance( ImageColumn.class );
    /**
     * The -1 defaults stand for "not given". renderImage writes height and width only for values
     * of 0 or more, so an unset size leaves that attribute out of the img tag.
     */
    private static final int DEFAULT_HEIGHT_VALUE = -1;
    private static final int DEFAULT_WIDTH_VALUE  = -1;
    
    private String alt    = null;
    private String height = null;
    private String src    = null;
    private String width  = null;
    
    /**
     * -1 means no border attribute. renderImage writes border only when the value is 0 or more,
     * and release puts -1 back.
     */
    private int border = -1;

    public ImageColumn()
    {
    }

    /**
     * Sets the value of the <code>alt</code> attribute. The <code>alt</code>
     * attribute is the description of the image in text form.
     * @param anAlt The <code>alt</code> attribute.
     */
    public void setAlt( String anAlt )
    {
        this.alt = anAlt;
    }

    /**
     * Gets the value of the <code>alt</code> attribute. The <code>alt</code>
     * attribute is the description of the image in text form.
     * @return The <code>alt</code> attribute.
     */
    public String getAlt()
    {
        return this.alt;
    }

    /**
     * Sets the value of the <code>border</code> attribute. The
     * <code>border</code> attribute is the size of an optional line surrounding
     * the image.
     * @param aBorder The <code>border</code> attribute.
     */
    public void setBorder( int aBorder )
    {
        this.border = aBorder;
    }

    /**
     * Gets the value of the <code>border</code> attribute. The
     * <code>border</code> attribute is the size of an optional line surrounding
     * the image.
     * @return The <code>border</code> attribute.
     */
    public int getBorder()
    {
        return this.border;
    }

    /**
     * Sets the value of the <code>width</code> attribute. The
     * <code>width</code> attribute is the width of the image.
     * @param aWidth The <code>width</code> attribute.
     */
    public void setWidth( String aWidth )
    {
        this.width = aWidth;
    }

    /**
     * Gets the value of the <code>width</code> attribute. The
     * <code>width</code> attribute is the width of the image.
     * @return The <code>width</code> attribute.
     */
    public String getWidth()
    {
        return this.width;
    }

    /**
     * Sets the value of the <code>height</code> attribute. The
     * <code>height</code> attribute is the height of the image.
     * @param aHeight The <code>height</code> attribute.
     */
    public void setHeight( String aHeight )
    {
        this.height = aHeight;
    }

    /**
     * Gets the value of the <code>height</code> attribute. The
     * <code>height</code> attribute is the height of the image.
     * @return The <code>height</code> attribute.
     */
    public String getHeight()
    {
        return this.height;
    }

    /**
     * Sets the value of the <code>src</code> attribute. The <code>src</code>
     * attribute is the source or location of the given image.
     * @param aSrc The <code>src</code> attribute.
     */
    public void setSrc( String aSrc )
    {
        this.src = aSrc;
    }

    /**
     * Gets the value of the <code>src</code> attribute. The <code>src</code>
     * attribute is the source or location of the given image.
     * @return The <code>src</code> attribute.
     */
    public String getSrc()
    {
        return this.src;
    }

    /**
     * Gets the name of this tag.
     *
     * @return the name of this tag as a String
     */
    public String getTagName()
    {
        return "ImageColumn";
    }

    /**
     * Render the data cell of the column.  If the column defines a name, the
     * formatted column value is rendered first, followed by the &lt;img&gt;
     * tag.
     * @return the rendered data cell of the column.
     */
    public String renderDataCell()
    throws JspException
    {
        if (debug.ON) debug.here();
        
        StringBuffer buf = new StringBuffer( 128 );
        buf.append( renderDataCellTag() );
        // The column value is fetched only when a name is bound. A null formatted value renders as
        // nothing rather than the text "null". Non-null text is escaped before the image tag is
        // appended.
        if ( getName() != null )
        {
            Object value = getGridContext().getDataContext().getColumnValue(getName());            
            String text = format(value);
            buf.append(text != null ? escapeHtml(text) : "");            
        }
        buf.append( renderImage() );
        buf.append( renderCloseCellTag() );

        return buf.toString();
    }

    /**
     * Render the image tag.
     * @return the render image tag.
     */
    protected String renderImage() throws JspException
    {
        // src is evaluated on every render. A null result still produces an img tag, with src="".
        Object res = evaluateExpression(src, "src");
        String actSrc = ((res != null) ? res.toString() : "");

        // These validators return the parsed number unchanged, so negative values pass. A negative
        // value then drops the attribute below: height="-5" gives no height attribute.
        int actHeight = stringToInt("height", height, DEFAULT_HEIGHT_VALUE, new ParsedIntegerValidator() {
            public int validate(String fieldName, int actualValue) { return actualValue; }
        });
        int actWidth = stringToInt("width", width, DEFAULT_WIDTH_VALUE, new ParsedIntegerValidator() {
            public int validate(String fieldName, int actualValue) { return actualValue; }
        });

        StringBuffer buf = new StringBuffer( 128 );
        buf.append("<img src=\"");
        buf.append(escapeHtml(actSrc));
        buf.append("\"");
        // Zero is written as height="0". Only negative values leave the attribute out.
        if (actHeight >= 0)
        {
            addAttribute( buf, "height", "" + actHeight );
        }
        if (actWidth >= 0)
        {
            addAttribute( buf, "width", "" + actWidth );
        }
        // alt is used as given, without expression evaluation. addAttribute still escapes it.
        if ( alt != null )
        {
            addAttribute( buf, "alt", alt );
        }
        if ( border >= 0 )
        {
            addAttribute( buf,  "border", "" + border );
        }        
        buf.append(">");

        return buf.toString();
    }

    
    /**
     * Render the footer cell of the column.  Since an <code>imageColumn</code>
     * column does not need a footer cell, this method always returns an empty
     * string.
     * @return empty string
     */
    public String renderFooterCell()
    {
        return "";
    }

    
    /**
     * Destroy the data contained by this tag handler.
     */
    public void release()
    {
        // super.release runs first, then each field goes back to its initial value. A reused
        // handler then starts the same as a new one.
        super.release();
        this.alt    = null;
        this.border = -1;
        this.height = null;
        this.width  = null;
        this.src    = null;
    }

    protected int renderStartTag(int type)
    {
        // only the data rows evaluate the body
        if (type == Grid.ROWS)
        {
            return EVAL_BODY_BUFFERED;
        }
        else
        {
            return SKIP_BODY;
        }
    }

    

    /**
     * This empty override replaces SortFilterColumn's check, so no error is registered when a
     * sortable or filterable image column has no sort or filter action.
     */
    protected void verifyAttributes() throws JspException
    {
    }
    
    /**
     * super.prepare runs first and computes the title text. The flags are then forced off when no
     * name is bound. An explicit false takes precedence over the columns-level setting in canSort
     * and canFilter, so an unnamed column never gets sort or filter markup.
     */
    protected void prepare()
    {
        super.prepare();
        
        //Without a binding expression the column can be neither sorted nor filtered.
        if ( getName() == null )
        {
            setSortable(false);
            setFilterable(false);
        }        
    }

    /**
     * Appends text of the form ` height="10"`, with a leading space. Only the value is escaped, so
     * lab must be a fixed attribute name.
     */
    private static final void addAttribute( StringBuffer buf, String lab, String val )
    {
        buf.append(" ");
        buf.append(lab);
        buf.append("=\"");
        buf.append(escapeHtml(val));
        buf.append("\"");
    }

    /**
     * Null goes in, null comes out; callers must handle it. The five replaced characters make the
     * result usable in element text and inside double-quoted attributes. For example, a<b "c"
     * becomes a&lt;b &quot;c&quot;. The extra 16 slots only size the buffer up front; it grows as
     * needed.
     */
    private static String escapeHtml( String val )
    {
        if ( val == null )
            return null;
        StringBuffer out = new StringBuffer( val.length() + 16 );
        for ( int i = 0; i < val.length(); i++ )
        {
            char c = val.charAt(i);
            switch ( c )
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Gets the parsed number and returns the value to use; it may reject the number with a
     * JspException.
     */
    private interface ParsedIntegerValidator
    {
        public int validate(String fieldName, int actualValue) throws JspException;
    }

    /**
     * A null attribute returns defaultValue without any evaluation or validation. A literal is
     * parsed directly. An expression is evaluated, and only String or Integer results are
     * accepted. Every failure goes through registerTagError: a returned message is thrown, while a
     * null return yields defaultValue.
     */
    private int stringToInt(String fieldName, String value, int defaultValue, ParsedIntegerValidator validator) throws JspException
    {
        Object exprResult = null;
        if (value != null)
        {
            int actualValue = 0;
            try
            {
                // Integer.parseInt accepts only an optional sign and digits within int range.
                // "10px", "10.5", " 10" and "3000000000" all throw NumberFormatException, which
                // the catch below handles.
                if (!isExpression(value))
                {
                    actualValue = Integer.parseInt(value);
                }
                else
                {
                    exprResult = evaluateExpression(value, fieldName);
                    // If registerTagError returns null here, execution continues. The null result
                    // then fails both type checks and reaches the branch that returns
                    // defaultValue.
                    if (exprResult == null)
                    {
                        String msg = Bundle.getString("IntegerValidator_invalidIntegerString", new Object[] {fieldName, value});
                        // if we get a message string back, throw it --this is a JspException
                        msg = registerTagError(msg);
                        if (msg != null)
                            throw new JspException(msg);
                    }
                    // A String result is parsed like a literal, so "12" and Integer 12 give the
                    // same value. Other Number types, such as Long, go to the error branch.
                    if (exprResult instanceof String)
                    {
                        actualValue = Integer.parseInt((String)exprResult);
                    }                
                    else if (exprResult instanceof Integer)
                    {
                        actualValue = ((Integer)exprResult).intValue();
                    }
                    else
                    {
                        String msg = null;
                        if (exprResult == null)
                        {
                            msg = Bundle.getString("IntegerValidator_invalidIntegerExpression_null", new Object[] {fieldName, value, exprResult});
                        }
                        else
                        {
                            msg = Bundle.getString("IntegerValidator_invalidIntegerExpression",
                                                   new Object[] {fieldName, value, exprResult, exprResult.getClass().getName()});
                        }
                        // if we get a message string back, throw it --this is a JspException
                        msg = registerTagError(msg);
                        if (msg != null)
                        {
                            throw new JspException(msg);
                        }
                        else
                        {
                            // fall back to the default value
                            return defaultValue;
                        }
                    }
                }
            }
            catch(NumberFormatException nfe)
            {
                // This log text includes the evaluation result only for expressions. exprResult is
                // still null when a literal fails to parse.
                String msg = "Can not parse an integer value for " + fieldName + " from the " +
                        ((isExpression(value)) ?
                                "expression \"" + value + "\" and expression evaluation result \"" + exprResult + "\"" :
                                "string \"" + value + "\""
                        ) + ".";
                
                logger.warn(msg, nfe);
                if (isExpression(value))
                    msg = Bundle.getString("IntegerValidator_numberFormatException_expr", new Object[]{fieldName, value, exprResult});
                else
                    msg = Bundle.getString("IntegerValidator_numberFormatException", new Object[]{fieldName, value});
                msg = registerTagError(msg);
                if (msg != null)
                    throw new JspException(msg);
                else
                    return defaultValue;
            }
            // The validator sees only values that parsed successfully; defaults bypass it.
            actualValue = validator.validate(fieldName, actualValue);
            return actualValue;
        }
        else
        {
            return defaultValue;
        }
    }
    
} // ImageColumn
