package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.module.flow.FlowConstants;

public interface DiagnosticKeys
    extends FlowConstants
{    
    /**
     * Flow data keys shared by the task and the screen; Hashtable lookups compare them by Integer
     * value.
     */
    Object keyOne = new Integer(1);
    Object keyTwo = new Integer(2);
    Object keyThree = new Integer(3);
    Object keyFour = new Integer(4);
}
