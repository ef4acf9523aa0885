package com.fenvovel.module.entry;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Each key is a distinct Object, so flags and attributes are matched by identity, not by name. A
 * new key needs only a new instance.
 */
public interface EntryKeys extends FlowConstants {
    // Keys of the entry flow's attributes and flags
    Object keyReducedLimit = new Object();
    Object keySplash = new Object();
    Object keyProgressBar = new Object();
    Object keyMessage = new Object();
    Object keyError = new Object();
    Object keyRetry = new Object();
    Object keyLogin = new Object();
    Object keyResourcesReady = new Object();
    Object keyUpgrade = new Object();
    Object keyDownload = new Object();
    Object keyLicense = new Object();
    Object keyAccount = new Object();
    Object keyRegistration = new Object();
    Object keyStatus = new Object();
    Object keyTitle = new Object();
    Object keyUrl = new Object();
    Object keyVersion = new Object();
    Object keyWarning = new Object();
    Object keyExit = new Object();
}
