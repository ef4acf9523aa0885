/*
 * Builds the address detail view (id 23001) from the flow's context: a title link, the formatted
 * address as multi-line text, an audio widget placed near the right edge, one row per menu id, and
 * a close entry. createView and refreshView both rebuild the whole view, and findCachedView never
 * supplies one, so each request yields a fresh model.
 */
package com.fenvovel.module.map.addressdetail;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.StopListener;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Vector;

public final class AddressDetailPage extends UiFlow implements AddressDetailKeys {
	public AddressDetailPage( final AudioHost audioHost, final Toolkit toolkit) {
		super( audioHost, toolkit);
	}

	private Model createAddressView() {
		ScrollableText model;
		int maxWidth = 110;
		UiFactory factory = (UiFactory)this.uiContainer;
		model = factory.createCheckWidget(20016, true);
		ResourceStore resourceStore = audioSession.getResourceCacheBase();

		Address address = (Address)this.context.get(selectedAddressKey);
		// Title string 4029 when shareFlagKey is set, else 1008.
		NamedItem entrance = factory.createLinkWidget(0,resourceStore.getString(this.context.isSet(shareFlagKey)? 4029 : 1008));
		model.getBody().addChild(entrance);
		
		//address content
		ValueEditor textEditor = factory.createStringWidget(0,DisplayNameFormatter.format( address));
		textEditor.setSingleLine(false);
		textEditor.setByteValue((byte) 1);
		model.getBody().addChild(textEditor);
		
		StopListener audioWidget = factory.createAudioWidget(0, audioSession);
		Vector lines = textEditor.getValues();
		// More than two text lines widens the right-edge offset from 110 to 150, so on a 480 px
		// screen the audio widget sits at x 330 instead of 370.
		if (lines != null && lines.size() > 2) {
			maxWidth = maxWidth + 40;
		}
		audioWidget.setX(factory.getScreenWidth() - maxWidth);
		audioWidget.setItem(address.getStop());
		model.getBody().addChild(audioWidget);
		
		model.setListener(this);

		//add menu items
		int[] items = (int[])this.context.get(menuItemsKey);
		// Without menuItemsKey no rows are added; each row's id is the menu code the flow's
		// transition table matches from view 23001.
		if(items != null) {
			UiComponent[] itemWidgets = new UiComponent[items.length];
	
			for (int i = 0; i < items.length; i++) {
				itemWidgets[i] = this.uiContainer.createWidget(items[i],this.getStringForAttribute(items[i]),4,0);
			}
	
			model.getBody().setItems(itemWidgets,0);
		}
		
		//add close entrance
		int closeEntryId = 2;
		UiComponent close = this.uiContainer.createWidget(closeEntryId,resourceStore.getString(2001),7, 2);
		model.getBody().addChildAt(close,close.getY());
		
		return model;
	}

	/**
	 * Maps the three menu codes to their label strings; any other id gets an empty label.
	 */
	private String getStringForAttribute(int menuItemId) {
		String label = "";
		ResourceStore resourceStore = audioSession.getResourceCacheBase();
		switch(menuItemId) {
		case 22101:
			label =  resourceStore.getString(2002);
			break;
		case 22102:
			label =  resourceStore.getString(4028);
			break;
		case 22103:
			label =  resourceStore.getString(2004);
			break;
		default:
			break;
		}
		return label;
	}
	
	@Override
	protected final Focusable findCachedView( int viewId) {
		return null;
	}

	@Override
	protected final Model refreshView( int viewId, Model current) {
		// Any view id other than 23001 yields null.
		Object view = null;
		switch(viewId) {
		case 23001:
			view = this.createAddressView();
			break;
		default:
			break;
		}

		return (Model)view;
	}

	@Override
	protected final Model createView( int viewId) {
		Object view = null;
		switch(viewId) {
		case 23001:
			view = this.createAddressView();
			break;
		default:
			break;
		}

		return (Model)view;
	}
}
