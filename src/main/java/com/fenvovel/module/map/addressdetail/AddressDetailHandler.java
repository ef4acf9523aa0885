/*
 * Builds the detail flow's per-code data: code 1 derives the menu ids the page turns into rows,
 * from the selected address and the route's SHARE_ADDRESS setting, and code 2 saves the selected
 * address to the suggestions.
 */
package com.fenvovel.module.map.addressdetail;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.BaseFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class AddressDetailHandler extends BaseFlow implements AddressDetailKeys {
	public AddressDetailHandler(AudioHost audioHost) {
		super(audioHost);
	}

	@Override
	protected final void onCode(int code) {
		switch(code) {
		case 1:
			Address address = (Address)this.get(selectedAddressKey);
			boolean needPoi = true;
			// A SHARE_ADDRESS value of "0" drops menu id 22102, which the flow's table routes to
			// its share action.
			String shareAddr = ServerProxyRegistry.getInstance().getRoute().getString("SHARE_ADDRESS");
			if (shareAddr != null && "0".equals(shareAddr))
				needPoi = false;
			int[] menus;
			// Two rows when sharing is off or the address's stop has a null or blank city; a null
			// stop keeps all three, and a stop city of "  " gives {22101,22103}.
			if (!needPoi || (address.getStop() != null && (address.getStop().getCity() == null || address.getStop().getCity().trim().length() == 0)))
				menus = new int[] {22101,22103};
			else
				menus = new int[] {22101,22102,22103};
			this.put(menuItemsKey,menus);
			return;
		case 2:
			// The selected address is saved to the search suggestions; without one nothing
			// happens.
			Address selected = (Address) this.get(selectedAddressKey);
			if (selected != null)
				this.saveAddress(selected);
			return;
		default:
			return;
		}
	}
}
