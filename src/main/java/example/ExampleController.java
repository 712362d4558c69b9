package example;

import com.bea.wlw.netui.pageflow.FormData;
import com.bea.wlw.netui.pageflow.PageFlowController;

/**
 * The example page flow (directory <code>/example</code>, config
 * <code>WEB-INF/struts-config-example.xml</code>).  One instance lives in each session; each
 * action method returns the name of a forward of its action.
 */
public class ExampleController
    extends PageFlowController
{
    private int visits = 0;
    private String name = "World";

    public int getVisits()
    {
        return visits;
    }

    public String getName()
    {
        return name;
    }

    /** Counts the visits, then shows the page. */
    public String begin()
    {
        visits++;
        return "index";
    }

    /** Takes the posted name from the form bean. */
    public String greet( NameForm form )
    {
        name = form.getName();
        return "index";
    }

    public static class NameForm
        extends FormData
    {
        private String name;

        public String getName()
        {
            return name;
        }

        public void setName( String name )
        {
            this.name = name;
        }
    }
}
