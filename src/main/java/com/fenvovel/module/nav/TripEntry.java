/*
 * One trip-history record holding the route codes plus destination stop and address, filled by
 * NavigationFlow's moving-map path.
 */
package com.fenvovel.module.nav;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;

public final class TripEntry {
	public int                startCode;
	public int                endCode;
	public Address            address;
	public Stop               stop;
}
