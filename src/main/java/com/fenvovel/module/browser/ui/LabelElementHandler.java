/*
 * Binds a page element to a display-only label or image item kept in the inherited key field.
 * createFromData must run first: it reads the element type, text, width, layout bits, colours,
 * image and renderer from a DataBuffer. It builds a title, header, image or plain label through
 * the UiFactory and turns the first type-900 child into a menu. setProperty and getProperty then
 * expose text, visibility, image, font size, colours and menu-item validity by name, delegating
 * the rest. loadData contributes nothing, and onActivate registers the menu commands.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class LabelElementHandler extends BaseBrowserView {
	private static String textKey = "text";
	private static String imageKey = "image";
	private static String fontColorKey = "fontColor";
	private static String focusFontColorKey = "focusFontColor";
	private static String separatorKey = "$";

	@Override
	public final void setProperty(String propertyName, Object val) {
		// Every property is ignored until createFromData has built a widget.
		Component item = (Component) key;
		if (item == null) {
			return;
		}
		// A Long of exactly 1 enables the view; any other Long disables it.
		if(propertyName.equalsIgnoreCase(KEY_FOCUSABLE) &&(val instanceof Long)){
			item.setViewEnabled(((Long)val).longValue()==1?true:false);
		}
		else if(propertyName.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && val instanceof String){
			// value has the form index$enabled
			String subkey = (String)val;
			// Split at the first $ into an index and an enable flag, so "0$1" enables the first
			// menu item; indexes at or beyond the list size are ignored.
			String index = subkey.substring(0,subkey.indexOf(separatorKey));
			String enableVal = subkey.substring(subkey.indexOf(separatorKey)+1);
			int i = Integer.parseInt(index);
			int enable = Integer.parseInt(enableVal);
			if(childList!=null && childList.size()>i){	
				MenuItem2 mi = (MenuItem2)childList.elementAt(i);
				if(mi!=null){
					mi.enabled =  enable!=0;
				}
			}
		}
		else if (propertyName.equalsIgnoreCase(textKey) && val instanceof String) {
			// New text is localized, the tag is cleared and the whole widget invalidated so it
			// redraws.
			String s = localize((String) val);
			((TextComponent) item).setText(s);
			item.setTag(null);
			((TextComponent) item).invalidateAll();
		} else if(propertyName.equalsIgnoreCase(KEY_VISIBLE) && val instanceof String) {
			// Only the string "1" shows the item; any other string hides it.
			boolean visible = "1".equals(val);
			item.setVisible(visible);
		} else if(propertyName.equalsIgnoreCase(imageKey) && val instanceof Display2) {
			item.setImages((Display2) val,(Display2) val);
		} else if(propertyName.equalsIgnoreCase(imageKey) && val instanceof String) {
			// An image name is resolved through the context; when nothing is found, the name is
			// handed to bindProperty under the image key.
			Display2 img = (Display2)context.getValue((String)val);
			if(img != null){
				item.setImages(img, img);
			}
			else{
				bindProperty(imageKey, (String)val);
			}
		} else if(propertyName.equalsIgnoreCase(Widget.KEY_FONT_SIZE) && val instanceof String){
			// Font size is relative to ElementFactory.defaultStyle, and the current renderer's
			// getHeight with the 8 bit ORed in supplies the style.
			TextRenderer textRenderer = item.getBorder();
			int size =  Integer.parseInt((String)val);
			int newSize = ElementFactory.defaultStyle + size;
			int newStyle = textRenderer.getHeight();
			newStyle |= 8;
			TextRenderer newRenderer = ((Toolkit)context.getCurrent()).createRendererSized(newStyle,newSize);
			item.setBorderStyle(newRenderer);
		}else if(propertyName.equalsIgnoreCase(focusFontColorKey) && val instanceof String){
			// setLocationAt takes the focus colour first and the default colour second, as in
			// createFromData; each branch keeps the other colour from getPreferredWidth.
			int colorA = BrowserUiUtils.parseColor((String) val);
			int colorB = item.getPreferredWidth(false);
			item.setLocationAt(colorA, colorB);
		}else if(propertyName.equalsIgnoreCase(fontColorKey) && val instanceof String){
			int colorA = BrowserUiUtils.parseColor((String) val);
			int colorB = item.getPreferredWidth(true);
			item.setLocationAt(colorB, colorA);
		}
		else {
			BrowserUiUtils.setProperty(item, propertyName, val);
		}
	}

	@Override
	public final Object getProperty(String propetyName) {
		Object ret = null;
		if (propetyName == null) {
			return null;
		}
		if (propetyName.equalsIgnoreCase(textKey)) {
			ret = ((TextComponent) key).getLabel();
		} else {
			ret = super.getProperty(propetyName);
		}
		return ret;
	}

	/**
	 * Labels write nothing into submitted data and always return false.
	 */
	@Override
	public final boolean loadData(DataBuffer data) {
		return false;
	}

	@Override
	public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider) {
		if ((data == null) || (context == null) || (context.getCurrent() == null)) {
			return false;
		}
		this.context = context;
		UiFactory dc = (UiFactory) context.getCurrent();

		// Type 12 reads width from field 12 and focus colour from 13, other types from 11 and 12;
		// types 15, 1 and 2 build title, header and image items, and any other type a plain label.
		int type = (int) data.readLong(0);
		String label = data.readString(1);

		int length;
		if (type == 12) {
			length = (int) data.readLong(12);
		} else {
			length = (int) data.readLong(11);
		}

		TextComponent item = null;
		ByteValueItem image = null;
		label = dc.getStringTable().lookup(label);
		String labelStr = localize(label);
		if (type == 15) {
			item = dc.createTitleLabel(0, labelStr);
		} else if (type == 1) {
			item = dc.createHeaderLabel(0, labelStr);
		} else if (type == 2) {
			image = dc.createImageItem(0, labelStr, (byte) 0);
		} else {
			item = dc.createLabel(labelStr, 0);
		}
		if ((type == 2)) {
			// image bv
			image.setWidth(length);
			key = image;
		} else {
			item.setWidth(length);
			key = item;
		}
		// Field 7 bits are checked in priority order: bit 1 gives 4, bit 2 gives 1, else 8; then
		// 0x20 adds 0x20, 0x10 adds 2, else 0x10. For example 0x12 yields 1 | 2 = 3.
		int style = (int) data.readLong(7);
		int labelStyle;

		// map the style bits to the label layout flags
		if ((style & 1) != 0) {
			labelStyle = 4;
		} else if ((style & 2) != 0) {
			labelStyle = 1;
		} else {
			labelStyle = 8;
		}
		if ((style & 0x20) != 0) {
			labelStyle |= 0x20;
		} else if ((style & 0x10) != 0) {
			labelStyle |= 2;
		} else {
			labelStyle |= 0x10;
		}
		((Component) key).setIndex(labelStyle);

		// enabled
		style = (int) data.readLong(5);
		// Bit 1 of field 5 decides the initial enabled state; a menu child below forces it to
		// enabled.
		boolean b = (style & 0x1) != 0;
		((Component) key).setViewEnabled(b);

		String imageName = data.readString(2);// image
		// The field-2 image is applied only when the context already holds it.
		Display2 displayImage = (Display2) context.getValue(imageName);
		if (displayImage != null) {
			((Component) key).setImages(displayImage, displayImage);
		}

		int defaultFontColor = (int) data.readLong(8); // defaultFontColor
		int focusFontColor;
		if (type == 12) {
			focusFontColor = (int) (data.readLong(13));
		} else {
			focusFontColor = (int) data.readLong(12);
		}
		// Image items get fixed colours; other items use the decoded focus and default colours.
		if (type == 2) {
			((Component) key).setLocationAt(-1, 0xff0000ff);
		} else {
			((Component) key).setLocationAt(focusFontColor, defaultFontColor);
		}
		TextRenderer textRenderer = BrowserUiUtils.createSoftKey(data,
				context.getCurrent(), 6);
		if (textRenderer != null) {
			((Component) key).setBorderStyle(textRenderer);
		}
		BrowserUiUtils.applyBounds(data, this);

		if (data.getChildCount() > 0) {
			for (int i = 0; i < data.getChildCount(); i++) {
				DataBuffer child = data.getChild(i);
				// The first child whose field 0 is 900 enables the view and becomes the menu kept
				// in childList.
				if ((int) child.readLong(0) == 900) {
					((Component) key).setViewEnabled(true);
					Vector items = buildMenuItems(provider, child);
					populate(items, context);
					childList = items;
					break;
				}
			}
		}

		return key != null;
	}
	
	/**
	 * Runs only when a menu exists, setting depths 0, 1 and 4 before adding the menu commands.
	 */
	@Override
	public final void onActivate() {
		if(childList!=null){
			((Component)key).setDepth(0);
			((Component)key).setDepth(1);
			((Component)key).setDepth(4);
			BrowserUiUtils.addMenuCommands(((Component)key),childList,context);
		}
	}
	
	/**
	 * Refreshing a label only invalidates the whole widget so it is redrawn.
	 */
	@Override
	protected final void refresh() {
		((Component)key).invalidateAll();
	}
}
