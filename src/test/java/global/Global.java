package global;

import com.bea.wlw.netui.pageflow.GlobalApp;

/** Test data: the application's global controller. */
public class Global extends GlobalApp
{
}
