package nested;

import com.bea.wlw.netui.pageflow.PageFlowController;

/** Test data: a page flow that is called from another. */
public class NestedController extends PageFlowController
{
    public boolean isNestable()
    {
        return true;
    }
}
