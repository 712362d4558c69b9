/*
 * Fetches tagtest pages and posts to submit.do through WebAppServer, checking that the HTML tags
 * render bound values, escape text, wire links and buttons, report errors, and bind posted fields
 * back into TagController.TagForm. Fields are named by their binding expression, and choice
 * controls put a key such as select_key: in front of it; a companion field ending in OldValue
 * marks a multi-value control as present. The responses to posts contain text in the format of
 * TagForm.toString, so each bound value is checked as a substring.
 */
package com.bea.wlw.netui.tags;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.bea.wlw.netui.WebAppServer;
import org.junit.Test;

public class HtmlTagsTest
{
    private static void contains( String page, String... parts )
    {
        for ( String part : parts )
            assertTrue( "no " + part + " in\n" + page, page.contains( part ) );
    }

    /**
     * Takes alternating names and values, so it needs an even count; both are URL-encoded as UTF-8
     * and joined with &.
     */
    private static String post( String... fields ) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for ( int i = 0; i < fields.length; i += 2 )
            body.append( i == 0 ? "" : "&" ).append( URLEncoder.encode( fields[i], "UTF-8" ) ).append( '=' )
                .append( URLEncoder.encode( fields[i + 1], "UTF-8" ) );
        return WebAppServer.request( "/tagtest/submit.do", body.toString() );
    }

    @Test
    public void htmlWritesLanguageDirectionAndTagIdMap() throws Exception
    {
        String page = WebAppServer.get( "/tagtest/form.jsp" );
        // The html tag writes the language and right-to-left direction, plus a script map from the
        // tag id nameBox to its field name.
        contains( page, "<html xml:lang=\"", "dir=\"rtl\"", "netui_names.nameBox=\"{actionForm.name}\";",
                  "function getNetuiTagName(id)" );
    }

    @Test
    public void fieldsRenderBoundValuesAndPostsBindBack() throws Exception
    {
        String page = WebAppServer.get( "/tagtest/form.jsp" );
        contains( page, "<form name=\"tagForm\" method=\"post\" action=\"/ctx/tagtest/submit.do",
                  "<input type=\"text\" name=\"{actionForm.name}\" value=\"Ann\"/>",
                  "<input type=\"text\" name=\"{actionForm.size}\" value=\"M\"/>",
                  "<textarea name=\"{actionForm.comment}\">none</textarea>",
                  "<input type=\"hidden\" name=\"{actionForm.secret}\" value=\"s1\"/>",
                  "<input type=\"file\" name=\"{actionForm.file}\" tabindex=\"3\"/>" );
        // The result shows the posted name exactly as sent, including <b>.
        contains( post( "{actionForm.name}", "Bob <b>", "{actionForm.comment}", "hi", "{actionForm.secret}", "s2",
                        "{actionForm.size}", "L" ),
                  "name=Bob <b> comment=hi secret=s2", "size=L" );
    }

    @Test
    public void fileUploadPostBindsTheFile() throws Exception
    {
        // Sends a hand-built multipart body with boundary XyZ; the file part carries five bytes,
        // so TagForm.setFile records a.txt:5.
        HttpURLConnection c = (HttpURLConnection)new URL( WebAppServer.base() + "/tagtest/submit.do" ).openConnection();
        c.setDoOutput( true );
        c.setRequestProperty( "Content-Type", "multipart/form-data; boundary=XyZ" );
        c.getOutputStream().write( ( "--XyZ\r\nContent-Disposition: form-data; name=\"{actionForm.name}\"\r\n\r\nCy\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"{actionForm.file}\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n" ).getBytes( "UTF-8" ) );
        String page = new String( c.getInputStream().readAllBytes(), "UTF-8" );
        contains( page, "name=Cy", "file=a.txt:5" );
    }

    @Test
    public void choicesShowCurrentValuesAndBindPostsAndEmptySelections() throws Exception
    {
        String page = WebAppServer.get( "/tagtest/form.jsp" );
        // Current values come from TagForm's initial state: g selected, r and b selected in the
        // multi-select, x checked and y not; an extra netui_null option is added after the listed
        // options.
        contains( page, "<select name=\"select_key:{actionForm.color}\" tabindex=\"4\">",
                  "<option value=\"g\" selected=\"selected\">Green</option><option value=\"netui_null\"></option>",
                  "<select name=\"select_key:{actionForm.colors}\" multiple><option value=\"r\" selected=\"true\">Red</option><option value=\"g\">Green</option><option value=\"b\" selected=\"true\">Blue</option>",
                  "value=\"g\" checked=\"true\"><span>Green</span>",
                  "name=\"checkbox_group_key:{actionForm.flags}\" value=\"x\" checked=\"true\"><span>X</span>",
                  "name=\"checkbox_group_key:{actionForm.flags}\" value=\"y\"><span>Y</span>",
                  "value=\"\" tabindex=\"5\"><span>N</span>",
                  "<select name=\"select_key:{pageFlow.nothing}\"><option value=\"1\">One</option><option value=\"2\" selected=\"selected\">Two</option>"
                  + "<option value=\"\">None</option><option value=\"netui_null\"></option></select>" );
        // The OldValue fields tell the binder which multi-value controls were on the form; in the
        // second post they come with no values, so colors and flags become empty arrays and
        // netui_null sets color to null.
        contains( post( "select_key:{actionForm.colors}", "g", "select_key:{actionForm.colors}", "b",
                        "select_key:{actionForm.colors}OldValue", "true",
                        "radio_button_group_key:{actionForm.color}", "r",
                        "checkbox_group_key:{actionForm.flags}", "y", "checkbox_group_key:{actionForm.flags}OldValue", "true" ),
                  "color=r colors=[g, b]", "flags=[y]" );
        contains( post( "select_key:{actionForm.colors}OldValue", "true", "checkbox_group_key:{actionForm.flags}OldValue", "true",
                        "select_key:{actionForm.color}", "netui_null" ),
                  "color=null colors=[]", "flags=[]", "value=\"x\"><span>X</span>" );
    }

    @Test
    public void linksImagesAndButtons() throws Exception
    {
        String page = WebAppServer.get( "/tagtest/links.jsp" );
        // Anchor parameters are URL-encoded, so the title becomes Tags+%26+%3CTests%3E; an anchor
        // to an unknown action is listed in the error table.
        contains( page, "<a href=\"/ctx/tagtest/begin.do?p=Tags+%26+%3CTests%3E\">a1</a>",
                  "<a href=\"/ctx/tagtest/links.jsp\">a2</a>",
                  "<a href=\"http://example.com/x\">a3</a>",
                  "<a href=\"/ctx/tagtest/begin.do\"><img border=\"0\" src=\"img.gif\"",
                  "onMouseOver=\"swapImage(this,'img2.gif')\"",
                  "<img src=\"pic.gif?q=1\" alt=\"pic\">", "<img src=\"/ctx/tagtest/pic.gif?q=2\">",
                  "<input type=\"image\" src=\"btn.gif\" ondblclick=\"go()\">",
                  "<input type=\"submit\" name=\"actionOverride:begin\" value=\"Go\"/>",
                  "<form id=\"Netui_Form_0\" method=\"post\" action=\"/ctx/tagtest/begin.do\"><input type=\"submit\" value=\"B\"/></form>",
                  "<td>Anchor</td><td colspan=\"2\">The action \"nosuch\" is not an action of this page flow.</td>" );
        // A submit named actionOverride:begin sends the post to begin instead of submit, which
        // returns the form page.
        contains( post( "actionOverride:begin", "Go" ), "<form name=\"tagForm\"" );
        contains( WebAppServer.get( "/tagtest/rollover.jsp" ), "function swapImage(control, image)",
                  "<input type=\"image\" src=\"b.gif\" onmouseover=\"hi()\" onMouseOut=\"swapImage(this,'b.gif')\">" );
    }

    @Test
    public void labelsEscapeExpressionsAndFormat() throws Exception
    {
        // Labels escape their text, apply number and date formats, and list each format with no
        // pattern as a numbered error row.
        contains( WebAppServer.get( "/tagtest/label.jsp" ), "[<span>a &lt; b</span>]", "[<span>Tags &amp; &lt;Tests&gt;</span>]",
                  "[<span>Title: Tags &amp; &lt;Tests&gt;!</span>]", "[<span>1,234.50</span>]", "[<span>1971-02</span>]",
                  "<tr><td>1</td><td>Label</td><td colspan=\"2\">The format has no pattern.</td></tr>",
                  "<tr><td>2</td><td>Label</td><td colspan=\"2\">The format has no pattern.</td></tr>" );
    }

    @Test
    public void exceptionsShowsTheRequestsException() throws Exception
    {
        // The exception message is escaped both in the short form and in the stack trace inside
        // pre.
        contains( WebAppServer.get( "/tagtest/exceptions.jsp" ),
                  "[boom &lt;x&gt;][boom &lt;x&gt;<pre>java.lang.IllegalStateException: boom &lt;x&gt;" );
    }

    @Test
    public void errorsGoToTheFooterInsideHtmlAndInlineOutside() throws Exception
    {
        // Inside an html tag, errors render as numbered markers and their messages go to a footer
        // table; outside one, the full message is written inline.
        contains( WebAppServer.get( "/tagtest/errors.jsp" ), "[<span class=\"netui-error\">[error #1]</span>][<span class=\"netui-error\">[error #2]</span>]",
                  "<tr><td>1</td><td>Label</td><td>attribute value, expression \"{pageFlow.nosuch}\"</td>",
                  "<tr><td>2</td><td>Anchor</td><td colspan=\"2\">The action \"nosuch\" is not an action of this page flow.</td></tr>" );
        contains( WebAppServer.get( "/tagtest/errors-inline.jsp" ),
                  "[<span class=\"netui-error\">[Label: The expression &quot;{pageFlow.nosuch}&quot; could not be evaluated.",
                  "[<span class=\"netui-error\">[Anchor: The action &quot;nosuch&quot; is not an action of this page flow.]</span>]" );
        contains( WebAppServer.get( "/tagtest/reporter.jsp" ), "[<span>x</span>]</html>" );
    }
}
