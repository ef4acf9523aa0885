/*
 * Android subclass of BtGpsHandler with no members of its own, so all its behaviour is inherited.
 */
package com.fenvovel.module.btgps.android;

import com.fenvovel.module.btgps.BtGpsHandler;

public final class AndroidBtGpsHandler extends BtGpsHandler
{ 
}
