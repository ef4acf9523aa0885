/*
 * Attribute keys for the menu id array and a flag that switches the page title.
 */
package com.fenvovel.module.map.addressdetail;

import com.fenvovel.module.flow.FlowConstants;

public interface AddressDetailKeys extends FlowConstants {
	Object menuItemsKey = new Object();
	Object shareFlagKey = new Object();
}
