package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.StyleApplier;
import com.fenvovel.module.AppSettings;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.ServerAddress;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiScreen;

import java.util.Vector;

/**
 * Fake container for nativeview softkey
 */
public final class SoftKeyBar extends UiScreen implements ScrollableText {
	/**
	 * Stored by setContent and returned by getText.
	 */
	private String label;

	/**
	 * Written by setScrollable and read by isScrolling.
	 */
	private boolean selectable;

	/**
	 * Written by setWrapping and read by isAtEnd.
	 */
	private boolean editable;

	/**
	 * When set, it overrides the inherited controller in getController.
	 */
	public Component focusedItem;

	private Vector listeners = new Vector();

	/**
	 * 63 is 0x3F, which sets the six low bits: every location-0 key bit tested below is on and
	 * every location-1 bit is off.
	 */
	private int softKeyMask = 63;

	/**
	 * Only the first slot is written here, by setRange.
	 */
	private int[] softKeyCodes = { -1, -1, -1, -1 };

	public SoftKeyBar(int softkeyCode, boolean softkeyOnRight, StyleApplier style, Context context, Toolkit toolkit) {
		super(softkeyCode, style, context, toolkit);
		
		// For these three region values, 63 & ~8 = 55, so the location-0 key guarded by bit 8
		// starts hidden.
		if (("Rogers".equalsIgnoreCase(AppSettings.getInstance().region) || "Fido".equalsIgnoreCase(AppSettings
				.getInstance().region) || "BellMob".equalsIgnoreCase(AppSettings.getInstance().region))) {
			softKeyMask = 55;
		}
	}

	@Override
	public void setRange(int side, int extended) {
		int keyCode;
		// Only the listed single-bit values map to a key code; any other value, 32 for example,
		// stores -1.
		switch (extended) {
		case 1:
			keyCode = 987654328;
			break;
		case 2:
			keyCode = 987654329;
			break;
		case 4:
			keyCode = 987654321;
			break;
		case 8:
			keyCode = 987654323;
			break;
		case 16:
			keyCode = 987654322;
			break;
		case 64:
			keyCode = 987654330;
			break;
		case 128:
			keyCode = 987654331;
			break;
		default:
			keyCode = -1;
			break;
		}

		softKeyCodes[0] = keyCode;
	}

	@Override
	public void addChild(Component childListener) {
		// Duplicates are ignored, so a component receives each event once.
		if (!listeners.contains(childListener))
			listeners.add(childListener);
	}

	@Override
	public void setContent(String text) {
		label = text;
	}

	@Override
	public void setScrollable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public void removeEvent(InputEvent ie) {
		if (listeners != null) {
			super.removeEvent(ie);

			// The current controller already had its chance through the inherited handler, so it
			// is skipped in the loop.
			Component selectedListener = getController();
			for (int i = 0; i < listeners.size(); i++) {
				Component c = (Component) listeners.get(i);
				if (c != selectedListener) {
					c.handleEvent(ie);
				}
			}
		}
	}

	@Override
	public void setWrapping(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void setLineCount(int mask) {
		// The bits are ORed in, so a call only adds keys. For example, 55 | 8 gives 63.
		softKeyMask |= mask;

	}

	@Override
	public void setMaxLines(int mask) {
		// Only the given bits are cleared. For example, 63 & ~0x10 gives 47, which drops the first
		// location-0 key.
		softKeyMask &= ~mask;
	}

	@Override
	public UiComponent[] getExtraItems(int location) {
		ResourceStore resources = container.getResources();
		Vector softkeys = new Vector();
		// Each block tests one high bit for location 1 or one low bit for location 0; with the
		// default mask only location-0 keys can appear.
		if (location == 1 && ((softKeyMask & 0x1000000) == 0x1000000)
				|| location == 0 && ((softKeyMask & 0x10) == 0x10)) {
			softkeys.addElement(container.createSoftKey(987654322, resources.getString(11), 4, 0));
		}
		if (location == 1 && ((softKeyMask & 0x100000) == 0x100000)
				|| location == 0 && ((softKeyMask & 1) == 1)) {

			String lsk;
			lsk = BaseApplication.getInstance().getResourceCacheBase().getString(73);

			softkeys.addElement(container.createSoftKey(987654328, lsk, 4, location));
		}
		if (location == 1 && ((softKeyMask & 0x400000) == 0x400000)
				|| location == 0 && ((softKeyMask & 4) == 4)) {
			softkeys.addElement(container.createSoftKey(987654321, resources.getString(12),

			4, location));
		}
		// This key does not depend on the mask: it shows at location 0 whenever the current server
		// address is named MAP.
		if (location == 0) {
			final ServerProxyRegistry reg = ServerProxyRegistry.getInstance();

			ServerAddress serverAddress = reg.getAddress();
			// address not null and address name is map
			if (serverAddress != null && "MAP".equals(serverAddress.getName())) {
				softkeys.addElement(container.createSoftKey(987654331, resources.getString(15),

				4, 0));
			}
		}
		if (location == 1 && ((softKeyMask & 0x800000) == 0x800000)
				|| location == 0 && ((softKeyMask & 8) == 8)) {
			softkeys.addElement(container.createSoftKey(987654323, resources.getString(10),

			4, location));
		}
		if (location == 1 && ((softKeyMask & 0x4000000) == 0x4000000)
				|| location == 0 && ((softKeyMask & 0x40) == 0x40)) {
			softkeys.addElement(container.createSoftKey(987654330, BaseApplication.getInstance().getResourceCacheBase()
					.getString(3), 4, 0));
		}
		int len = softkeys.size();
		// Returns null, not an empty array, when no key qualifies.
		UiComponent[] components = len == 0 ? null : new UiComponent[len];

		for (int n = 0; n < len; n++) {
			components[n] = (UiComponent) softkeys.elementAt(n);
		}
		return components;
	}

	@Override
	public Component getController() {
		return focusedItem != null ? focusedItem : super.getController();
	}

	@Override
	public String getText() {
		return label;
	}

	@Override
	public boolean isAtEnd() {
		return editable;
	}

	@Override
	public boolean isScrolling() {
		return selectable;
	}

	@Override
	public void attachPanes() {
		// A top pane that has children and already shows child views is left as it is, and its
		// view is disabled first.
		if (topPane instanceof com.fenvovel.framework.uilite.android.ComponentContainer) {
			if (topPane.countChildren() != 0) {
				com.fenvovel.framework.uilite.android.ComponentContainer tbl = (com.fenvovel.framework.uilite.android.ComponentContainer) topPane;
				tbl.setViewEnabled(false);
				if (((ViewGroup) tbl.getViewWrapper()).getChildCount() > 0) {
					return;
				}
			}
		}
		// The inherited attach runs only if the main pane's view group is still empty as well.
		if (mainPane instanceof com.fenvovel.framework.uilite.android.ComponentContainer
				&& mainPane.countChildren() != 0
				&& (((ViewGroup) ((com.fenvovel.framework.uilite.android.ComponentContainer) mainPane).getViewWrapper())
						.getChildCount() > 0)) {

		} else {
			super.attachPanes();
		}
	}

}
