/*
 * Keys under which the diagnostic flow stores its item list, its code table, the satellite flag
 * and the premium flag.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.module.flow.FlowConstants;

public interface DiagnosticKeys
    extends FlowConstants
{    
    Object itemListKey = new Integer(1);
    Object itemTableKey = new Integer(2);
    Object satellitesKey = new Integer(3);
    Object premiumKey = new Integer(4);
}
