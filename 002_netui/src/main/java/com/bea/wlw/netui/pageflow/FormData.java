package com.bea.wlw.netui.pageflow;

import org.apache.struts.validator.ValidatorForm;

/**
 * Base class for form beans, based on {@link ValidatorForm}.
 */
public class FormData extends ValidatorForm
{ 
    //
    // API intentionally left blank.
    //
}
