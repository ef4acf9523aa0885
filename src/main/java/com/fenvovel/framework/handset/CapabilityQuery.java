/*
 * Looks up a numbered device capability and returns its int answer.
 */
package com.fenvovel.framework.handset;

public interface CapabilityQuery {
    
    int queryCapability(int nCapability);
}
