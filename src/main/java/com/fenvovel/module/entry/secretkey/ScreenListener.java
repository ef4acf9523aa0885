package com.fenvovel.module.entry.secretkey;

/**
 * Keys of the secret-functions flow's attributes. Each key is a distinct Object, matched by
 * identity.
 */
public interface ScreenListener {
    /** String[]: rows of the main list (37001). */
    Object secretFunctionsKey = new Object();
    /** int[]: the code each main-list row raises, the id of the screen it opens. */
    Object portsKey = new Object();
    /** String[]: names of the server URL groups (37002). */
    Object urlGroupKey = new Object();
    /** String[]: rows of the GPS source list (37004). */
    Object lastCommand = new Object();
    /** String[]: rows of the network type list (37007). */
    Object listeners = new Object();
    /** String[]: known device names (37010); none when null. */
    Object deviceNamesKey = new Object();
    /** String[]: rows of the carrier list (37011). */
    Object carrierNamesKey = new Object();
    /** String: the MViewer IP typed on 37012. */
    Object mviewerIpKey = new Object();
}
