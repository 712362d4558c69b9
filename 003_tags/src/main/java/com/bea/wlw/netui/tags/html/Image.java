package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.ParamHelper;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

/**
 * This generates &lt;img&gt; HTML tags, optionally containing URL information.
 */
public class Image
    extends AbstractBaseTag
    implements URLParams
{
    private static final Debug debug = Debug.getInstance( Image.class );
    
    protected String location = null;
    protected String page = null;
    protected String lowsrc = null;
    protected String src = null;
    private Map params;
    private String id = null;
    private String srcValue = null;
    
    /**
     * Return the tag we're representing.
     * @return "Image"
     */
    public String getTagName()
    {
        return "Image";
    }
    
    
    //
    // Tag accessors (attributes)
    //
    
    /**
     * Specifies alignment of an image rendered on a line of text. Valid
     * values are top, middle, bottom, left, and right.
     */
    public String getAlign()
    {
        return getAttribute( 0, "align" );
    }
    
    /**
     * Specifies alignment of an image rendered on a line of text. Valid
     * values are top, middle, bottom, left, and right.
     */
    public void setAlign( String align )
    {
        registerAttribute( 0, "align", align );
    }
    
    /**
     * The alternate text to display in browsers that cannot display images.
     */
    public String getAlt()
    {
        return getAttribute( 0, "alt" );
    }
    
    /**
     * The alternate text to display in browsers that cannot display images.
     */
    public void setAlt( String alt )
    {
        registerAttribute( 0, "alt", alt );
    }
    
    /**
     * Indicates a border width around this image.  This value is expressed
     * in pixels.
     */
    public String getBorder()
    {
        return getAttribute( 0, "border" );
    }
    
    /**
     * Indicates a border width around this image.  This value is expressed
     * in pixels.
     */
    public void setBorder( String border )
    {
        registerAttribute( 0, "border", border );
    }
    
    /**
     * Indicates the height of this image.  This value is expressed in pixels.
     */
    public String getHeight()
    {
        return getAttribute( 0, "height" );
    }
    
    /**
     * Indicates the height of this image.  This value is expressed in pixels.
     */
    public void setHeight( String height )
    {
        registerAttribute( 0, "height", height );
    }
    
    /**
     * The amount of extra space to the left and right of the image,
     * expressed in pixels.  If this value is not supplied, no extra
     * space is rendered.
     */
    public String getHspace()
    {
        return getAttribute( 0, "hspace" );
    }
    
    /**
     * The amount of extra space to the left and right of the image,
     * expressed in pixels.  If this value is not supplied, no extra
     * space is rendered.
     */
    public void setHspace( String hspace )
    {
        registerAttribute( 0, "hspace", hspace );
    }
    
    /**
     * The id rendered on this image element.
     */
    public String getId()
    {
        return id;
    }
    
    /**
     * The id rendered on this image element.
     */
    public void setId( String id )
    {
        this.id = id;
    }
    
    /**
     * Identifies whether this image is a server-side image map
     * (<code>ismap='true'</code>), in which case the image will be submitted
     * when the user clicks on the mouse button, and the click coordinates
     * will be sent along.
     */
    public String getIsmap()
    {
        return getAttribute( 0, "ismap" );
    }
    
    /**
     * Identifies whether this image is a server-side image map
     * (<code>ismap='true'</code>), in which case the image will be submitted
     * when the user clicks on the mouse button, and the click coordinates
     * will be sent along.
     */
    public void setIsmap( String ismap )
    {
        registerAttribute( 0, "ismap", ismap );
    }
    
    /**
     * The fragment appended to the image URL after a '#'.
     */
    public String getLocation()
    {
        return location;
    }
    
    /**
     * The fragment appended to the image URL after a '#'.
     */
    public void setLocation( String location )
    {
        this.location = location;
    }
    
    /**
     * The name of a low-resolution version of the source image.
     */
    public String getLowsrc()
    {
        return lowsrc;
    }
    
    /**
     * The name of a low-resolution version of the source image.
     */
    public void setLowsrc( String lowsrc )
    {
        this.lowsrc = lowsrc;
    }
    
    
    /**
     * Identifies the module-relative URI used to compute the image URL.
     */
    public String getPage()
    {
        return page;
    }
    
    /**
     * Sets the module-relative URI used to compute the image URL.
     */
    public void setPage( String page )
    {
        this.page = page;
    }
    
    /**
     * The URL of the image.  The value may be an expression, which is
     * evaluated when it is set.
     */
    public String getSrc()
    {
        return src;
    }
    
    /**
     * The URL of the image.  The value may be an expression, which is
     * evaluated when it is set.
     */
    public void setSrc( String src )
    {
        // The raw text is kept in src for error messages, while srcValue holds what is actually
        // rendered. An expression is evaluated once, here, so later changes to the data it reads
        // do not affect the URL.
        this.src =src;
        if ( this.containsExpression( src ) )
        {
            Object val = this.evaluateExpression( src, "url" );
            if ( val != null )
            {
                this.srcValue = val.toString();
            }
            else
            {
                // An expression that evaluates to null leaves srcValue null. src() then treats the
                // tag as having no src, so combining it with page raises no conflict.
                this.srcValue = null;
            }
        }
        else
        {
            this.srcValue = src;
        }
    }
    
    /**
     * Specifies a client-side image map for this image.
     */
    public String getUsemap()
    {
        return getAttribute( 0, "usemap" );
    }
    
    /**
     * Specifies a client-side image map for this image.
     */
    public void setUsemap( String usemap )
    {
        registerAttribute( 0, "usemap", usemap );
    }
    
    /**
     * The amount of extra space to the top and bottom of the image,
     * expressed in pixels.  If this value is not supplied, no extra
     * space is rendered.
     */
    public String getVspace()
    {
        return getAttribute( 0, "vspace" );
    }
    
    /**
     * The amount of extra space to the top and bottom of the image,
     * expressed in pixels.  If this value is not supplied, no extra
     * space is rendered.
     */
    public void setVspace( String vspace )
    {
        registerAttribute( 0, "vspace", vspace );
    }
    
    
    /**
     * Indicates the width of this image.  This value is expressed in pixels.
     */
    public String getWidth()
    {
        return getAttribute( 0, "width" );
    }
    
    /**
     * Indicates the width of this image.  This value is expressed in pixels.
     */
    public void setWidth( String width )
    {
        registerAttribute( 0, "width", width );
    }

    /**
     * Adds the passed in parameter to the current set of parameters.
     * If the value is null then it is added as an URL query of the form
     * "?name=" otherwise it is added in the form "?name=value".
     *
     * @param name The name of the parameter.
     * @param value The value as an object. The toString() method is invoked
     * 		  on the object.
     */
    public void addParameter( String name, Object value )
        throws JspException
    {
        if ( this.params == null )
        {
            // The map is created on the first parameter. url() treats a null map as "no query
            // string".
            this.params = new HashMap();
        }
        ParamHelper.addParam( this.params, name, value );
    }
    
    // ---------------------------------------------------------- Public Methods
    
    /**
     * Render the beginning of this image
     */
    public int doStartTag()
        throws JspException
    {
        // The body is evaluated before doEndTag, so anything it adds through addParameter is in
        // params when the URL is built.
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * Generate the required img tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doEndTag()
        throws JspException
    {
        
        // Create an "img" element based on our parameters
        StringBuffer results = new StringBuffer(128);
        results.append( "<img" );

        // The src URL is resolved first. Parameters are then appended to it and the resource URL
        // prepared, in that order, so the query string is part of what prepareResourceUrl
        // receives.
        String tmp = this.src();
        String srcurl = this.url( tmp );
        if ( srcurl != null )
        {
            results.append( " src=\"" );

            srcurl = PageflowTagUtils.prepareResourceUrl(pageContext, srcurl);
            results.append( srcurl );

            // The fragment is added after the query string, which is where a URL fragment must go.
            // It is applied to src only, never to lowsrc.
            if ( this.location != null )
            {
                results.append( "#" );
                results.append( this.location );
            }
            results.append( "\"" );
        }

        // lowsrc does not go through src(), so page and the module prefix never apply to it. It
        // does receive the same parameters as src.
        String lowsrcurl = this.url( this.lowsrc );
        if ( lowsrcurl != null )
        {
            lowsrcurl = PageflowTagUtils.prepareResourceUrl(pageContext, lowsrcurl);
                
            results.append( " lowsrc=\"" );
            results.append( lowsrcurl );
            results.append( "\"" );
        }

        // The id is held in its own field rather than registered as an attribute, so it is always
        // rendered before all registered attributes.
        if ( this.id != null )
        {
            results.append( " id=\"" );
            results.append( this.id );
            results.append( "\"" );
        }
    
        // Attribute groups are written in a fixed order: group 1 (style, class), then group 0
        // (general attributes such as alt, width and tabindex), then group 2 (event handlers).
        results.append( this.renderAttributes( 1 ) );
        results.append( this.renderAttributes( 0 ) );
        results.append( this.renderAttributes( 2 ) );
        
        results.append( ">" );
        
        // When errors were registered, they are reported in place of the img element. The element
        // is never written, and the rest of the page is still evaluated.
        if ( this.hasErrors() )
        {
            this.reportErrors();
            return EVAL_PAGE;
        }
        this.write( results.toString() );

        // Evaluate the remainder of this page
        return EVAL_PAGE;
    }
    
    /**
     * Release all allocated resources.
     */
    public void release()
    {
        // Every field, including the evaluated srcValue and the parameter map, is cleared so that
        // a reused handler does not carry URLs or parameters over to its next use.
        super.release();
        location = null;
        page = null;
        lowsrc = null;
        srcValue = null;
        src = null;
        params = null;
        id = null;
    }
    
    /**
     * Get the source url of the Image. If the page specifier has been used
     * then it is prefixed with the context path and the module prefix;
     * otherwise the src value is used.  Setting both page and src is an error.
     */
    protected String src()
        throws JspException
    {
        if ( this.page != null )
        {
            // page and src are mutually exclusive. The check uses the evaluated srcValue, not the
            // raw src attribute.
            if ( this.srcValue != null )
            {
                String s = Bundle.getString(
                    "Tags_Image_Page_and_URL",
                    new Object[]{ this.page, this.src } );
                s = this.registerTagError( s );
                if ( s != null )
                {
                    final JspException e = new JspException( s );
                    // The exception is kept in request scope before it is thrown, so the request
                    // still carries it after the tag fails.
                    RequestUtils.saveException(pageContext,e);
                    throw e;
                }
                // If registerTagError returns null, the error stays with the tag instead of being
                // thrown. An empty URL is returned so rendering can reach the hasErrors check in
                // doEndTag.
                return "";
            }
            else
            {
                ModuleConfig config =
                    (ModuleConfig)pageContext.getRequest().getAttribute(
                        org.apache.struts.Globals.MODULE_KEY );
                final HttpServletRequest request =
                    (HttpServletRequest)pageContext.getRequest();
                // Without a module config in the request, only the context path is prefixed.
                if ( config == null )
                {
                    return request.getContextPath() + this.page;
                }
                else
                {
                    // The parts are joined with no separator added, so page should begin with "/".
                    // For example, context "/app", prefix "/mod" and page "/img/a.gif" give
                    // "/app/mod/img/a.gif".
                    return request.getContextPath() + config.getPrefix() + this.page;
                }
            }
        }
        else if ( this.srcValue != null )
        {
            return this.srcValue;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * If params is defined then add the parameters to the srcurl
     */
    protected String url( String url )
        throws JspException
    {
        // Without parameters the URL is returned exactly as given, and no context path is added.
        if ( url == null || this.params == null )
        {
            return url;
        }
        
        final HttpServletRequest req =
            (HttpServletRequest)pageContext.getRequest();
        final HttpServletResponse response =
            (HttpServletResponse)pageContext.getResponse();
        final String encoding = response.getCharacterEncoding();
        StringBuffer src = new StringBuffer( "" );
        // The context path is added only for URLs starting with "/". Relative and absolute http
        // URLs are left as they are, and so is a page URL, which src() has already prefixed.
        if ( url.startsWith( "/" ) && ( this.page == null || !url.startsWith( req.getContextPath() + "/" ) ) )
        {
            src.append( req.getContextPath() );
        }
        src.append( url );

        // The first parameter is preceded by '?' and every later one by '&'. The URL is not
        // checked for a query string it may already contain.
        boolean question = false;
            
        // The parameters come from a HashMap, so their order in the query string is not fixed
        // between runs.
        Iterator keys = this.params.keySet().iterator();
        try
        {
            while ( keys.hasNext() )
            {
                String key = (String)keys.next();
                Object value = this.params.get( key );


                // A null value is rendered as "name=" with nothing after it.
                if ( value == null )
                {
                    if ( question )
                    {
                        src.append( '&' );
                    }
                    else
                    {
                        src.append( '?' );
                        question = true;
                    }
                    src.append( key );
                    src.append( '=' );
                }
                else
                {
                    // Each element of a String[] repeats the key, so {"a","b"} under "k" gives
                    // "k=a&k=b". An empty array adds nothing for that key.
                    if ( value instanceof String[] )
                    {
                        String[] values = (String[])value;
                            
                        for ( int i = 0; i < values.length; i++ )
                        {
                            if ( question )
                            {
                                src.append( '&' );
                            }
                            else
                            {
                                src.append( '?' );
                                question = true;
                            }
                            src.append( key );
                            src.append( '=' );
                            // Values are encoded with the response character encoding, and a space
                            // becomes "+". Keys are appended without encoding.
                            src.append( java.net.URLEncoder.encode( values[ i ],
                                                                    encoding ) );
                        }
                    }
                    else
                    {
                        if ( question )
                        {
                            src.append( '&' );
                        }
                        else
                        {
                            src.append( '?' );
                            question = true;
                        }
                            
                        src.append( key );
                        src.append( '=' );
                        src.append( java.net.URLEncoder.encode( value.toString(),
                                                                encoding ) );
                    }
                }
            }
        }
        catch ( java.io.UnsupportedEncodingException uee )
        {
            uee.printStackTrace();
            // An encoding that URLEncoder does not support becomes a JspException, and no tag is
            // written.
            throw new JspException(
                "Unsupported Encoding" + encoding,
                uee );
        }
        
        return src.toString();
    }

    
    public void setTabindex( String tabindex )
    {
        registerAttribute( 0, "tabindex", tabindex );
    }
    
    public String getTabindex()
    {
        return getAttribute( 0, "tabindex" );
    }

    public void setStyle( String style )
    {
        // Registered in group 1 so that style and class are written ahead of the general
        // attributes.
        registerAttribute( 1, "style", style );
    }
    
    public String getStyle()
    {
        return getAttribute( 1, "style" );
    }

    public void setStyleClass( String styleClass )
    {
        registerAttribute( 1, "class", styleClass );
    }
    
    public String getStyleClass()
    {
        return getAttribute( 1, "class" );
    }

    public String getOnClick()
    {
        // Event handler attributes share group 2 and are rendered last in the element.
        return getAttribute( 2, "onclick" );
    }
    
    public void setOnClick( String onclick )
    {
        registerAttribute( 2, "onclick", onclick );
    }

    public String getOnDblClick()
    {
        return getAttribute( 2, "ondblclick" );
    }
    
    public void setOnDblClick( String ondblclick )
    {
        registerAttribute( 2, "ondblclick", ondblclick );
    }

    public String getOnKeyDown()
    {
        return getAttribute( 2, "onkeydown" );
    }
    
    public void setOnKeyDown( String onkeydown )
    {
        registerAttribute( 2, "onkeydown", onkeydown );
    }

    public String getOnKeyPress()
    {
        return getAttribute( 2, "onkeypress" );
    }
    
    public void setOnKeyPress( String onkeypress )
    {
        registerAttribute( 2, "onkeypress", onkeypress );
    }

    public String getOnKeyUp()
    {
        return getAttribute( 2, "onkeyup" );
    }
    
    public void setOnKeyUp( String onkeyup )
    {
        registerAttribute( 2, "onkeyup", onkeyup );
    }

    public String getOnMouseDown()
    {
        return getAttribute( 2, "onmousedown" );
    }
    
    public void setOnMouseDown( String onmousedown )
    {
        registerAttribute( 2, "onmousedown", onmousedown );
    }

    public String getOnMouseMove()
    {
        return getAttribute( 2, "onmousemove" );
    }
    
    public void setOnMouseMove( String onmousemove )
    {
        registerAttribute( 2, "onmousemove", onmousemove );
    }

    public String getOnMouseOut()
    {
        return getAttribute( 2, "onmouseout" );
    }
    
    public void setOnMouseOut( String onmouseout )
    {
        registerAttribute( 2, "onmouseout", onmouseout );
    }

    public String getOnMouseOver()
    {
        return getAttribute( 2, "onmouseover" );
    }
    
    public void setOnMouseOver( String onmouseover )
    {
        registerAttribute( 2, "onmouseover", onmouseover );
    }

    public String getOnMouseUp()
    {
        return getAttribute( 2, "onmouseup" );
    }
    
    public void setOnMouseUp( String onmouseup )
    {
        registerAttribute( 2, "onmouseup", onmouseup );
    }

    
}
