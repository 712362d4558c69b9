/*
 * Test page flow whose getters supply the fixed data that the tagtest pages bind to. begin and
 * submit return forward names, and submit stores the posted form so the next page can show it.
 * TagForm's field initializers are the values the form page first renders, and its toString gives
 * the text that the post tests search for.
 */
package tagtest;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.bea.wlw.netui.pageflow.FormData;
import com.bea.wlw.netui.pageflow.PageFlowController;
import org.apache.struts.upload.FormFile;

/** Test data: the page flow of the tag tests' pages; each post keeps its form bean. */
public class TagController extends PageFlowController
{
    /**
     * Null until the first submit, and replaced by each later one.
     */
    private TagForm posted;
    /**
     * Contains & and angle brackets so that the pages can check escaping.
     */
    private String title = "Tags & <Tests>";
    /**
     * Shown with grouping and two decimals by the label test.
     */
    private double amount = 1234.5;
    /**
     * 400 days after the epoch in milliseconds, which the label page formats as a year and month.
     */
    private Date day = new Date( 86400000L * 400 );
    /**
     * Insertion order keeps r, g, b, so option lists render Red, Green, Blue.
     */
    private Map colorNames = new LinkedHashMap();

    public TagController()
    {
        colorNames.put( "r", "Red" );
        colorNames.put( "g", "Green" );
        colorNames.put( "b", "Blue" );
    }

    public TagForm getPosted() { return posted; }
    public java.util.List getItems() { return java.util.Arrays.asList( new String[]{ "a", "b", "c" } ); }
    public String[] getLetters() { return new String[]{ "x", "y" }; }
    public java.util.List getNone() { return new java.util.ArrayList(); }
    /**
     * Backs a select whose bound value is null.
     */
    public Object getNothing() { return null; }
    public java.util.List getSizes() { return java.util.Arrays.asList( new Integer[]{ 2 } ); }
    public Chooser getChooser() { return new Chooser(); }

    /** Test data: picks the choice for an item. */
    public static class Chooser
    {
        /**
         * Only b gets a different kind, which the repeater page renders as a different choice.
         */
        public String kind( String item ) { return item.equals( "b" ) ? "vowel-less" : "other"; }
    }

    /** Test data: a control that the page declares. */
    public static class Greeter
    {
        /**
         * The controls page expects this to produce "Hi Tags & <Tests> x3".
         */
        public String greet( String name, int times ) { return "Hi " + name + " x" + times; }
    }
    public String getTitle() { return title; }
    public double getAmount() { return amount; }
    public Date getDay() { return day; }
    public Map getColorNames() { return colorNames; }

    public String begin() { return "form"; }

    /**
     * Keeps the bound form for the result page and forwards to result.
     */
    public String submit( TagForm form )
    {
        posted = form;
        return "result";
    }

    public static class TagForm extends FormData
    {
        private String name = "Ann";
        private String comment;
        private String secret = "s1";
        private String color = "g";
        private String[] colors = { "r", "b" };
        private String size;
        private String[] flags = { "x" };
        private String fileName;

        public String getName() { return name; }
        public void setName( String s ) { name = s; }
        public String getComment() { return comment; }
        public void setComment( String s ) { comment = s; }
        public String getSecret() { return secret; }
        public void setSecret( String s ) { secret = s; }
        public String getColor() { return color; }
        public void setColor( String s ) { color = s; }
        public String[] getColors() { return colors; }
        public void setColors( String[] s ) { colors = s; }
        public String getSize() { return size; }
        public void setSize( String s ) { size = s; }
        public String[] getFlags() { return flags; }
        public void setFlags( String[] s ) { flags = s; }
        public String getFileName() { return fileName; }
        /**
         * Stores the file's name and byte size, such as a.txt:5; getFile returns null, so the file
         * input renders without a value.
         */
        public void setFile( FormFile f ) { fileName = f.getFileName() + ":" + f.getFileSize(); }
        public FormFile getFile() { return null; }

        public String toString()
        {
            // Arrays print through Arrays.toString, such as [g, b], and unset fields print as
            // null.
            return "name=" + name + " comment=" + comment + " secret=" + secret + " color=" + color + " colors="
                   + java.util.Arrays.toString( colors ) + " size=" + size + " flags=" + java.util.Arrays.toString( flags )
                   + " file=" + fileName;
        }
    }
}
