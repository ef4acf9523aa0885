/*
 * Binds a script-driven page element to a text-input widget kept in the inherited key field;
 * setProperty, getProperty and loadData test it with instanceof against TextField, ListItemManager
 * and LabelledEditor. createFromData must run first. It stores the context, decodes style, text,
 * sizes and flags from numbered DataBuffer fields, and asks the UiFactory for a widget. It then
 * attaches renderers, bounds, an optional menu from a type-900 child and an onChange script call.
 * setProperty and getProperty route case-insensitive property names to widget calls, falling back
 * to BrowserUiUtils or the base class; loadData writes the input back out, and onActivate
 * registers menu commands.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.VectorSource;
import com.fenvovel.ui.uilite.LabelledEditor;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;
import java.util.Vector;

public final class InputElementHandler extends BaseBrowserView {
	/**
	 * Property names matched case-insensitively; text, title and hint values are localized before
	 * any branch sees them.
	 */
	private static String textKey = "text";
	private static String titleKey = "title";
	private static String styleKey = "style";
	private static String lengthKey = "length";
	private static String hintKey = "hint";
	private static String labelWidthKey = "labelWidth";
	private static String inputboxWidthKey = "inputboxWidth";
	private static String inputboxHeightKey = "inputboxHeight";
	private static String showDropdownKey = "showdropdown";
	private static String showArrowKey = "showarrow";
	private static String filterKey = "filter";
	private static String selectedIndexKey = "selectedIndex";
	
	// style property
	private static String numberKey = "number";
	/**
	 * Values accepted by the style property; each selects a max-length setting or a
	 * ProgressBarView style, while password and alphabet change nothing.
	 */
	private static String capitalKey = "capital";
	private static String lowerKey = "lower";
	private static String allKey = "all";
	private static String passwordKey = "password";
	private static String nosuggestKey = "nosuggest";
	private static String alphabetKey = "alphabet";
	private static String addressKey = "address";
	/**
	 * cursorIndex and editable are property names, the separator splits menu-validity values, and
	 * maxItemSize caps the ListItemManager.
	 */
	private static String cursorIndexKey = "cursorIndex";
	private static String editableKey = "editable";
	private static String separatorKey = "$";
	private static String maxItemSizeKey = "maxItemSize";

	/**
	 * The first matching branch wins, and most branches also require a value type; a known name
	 * whose value has the wrong type falls through to later branches and finally to
	 * BrowserUiUtils.setProperty.
	 */
	@Override
	public final void setProperty(String propertyName, Object val) {
		if (val instanceof String) {
			// Localizing first means every later branch, and the fallback helper, receives the
			// translated string for text, title and hint.
			if ( propertyName.equalsIgnoreCase(textKey) || propertyName.equalsIgnoreCase(titleKey) || propertyName.equalsIgnoreCase(hintKey)) {
				val = localize((String) val);
			}
		}

		if(propertyName.equalsIgnoreCase(filterKey)  &&   (val instanceof VectorSource)){
			((ListItemManager) key).setSource((VectorSource )val);
		}
		else if (propertyName.equalsIgnoreCase(textKey) && val instanceof String) {
			// For a ListItemManager a non-empty text is added as two items, an empty string first
			// and then the text, each with false; an empty text goes to setInputText instead.
			if (key instanceof ListItemManager) {
				String textStr = (String) val;
				if("".equals(textStr)){
					((TextField)key).setInputText(textStr);
				}else{
					((ListItemManager)key).addItem("" , false);
					((ListItemManager)key).addItem(textStr , false);
				}
			}else if (key instanceof TextField) {
				((TextField) key).setInputText((String) val);
			}else if(key instanceof LabelledEditor){
				((LabelledEditor) key).setValue((String)val);
			}
		} else if (propertyName.equalsIgnoreCase(titleKey) && val instanceof String) {
			if (key instanceof TextField) {
				((TextField) key).setHint((String) val);
			} else if (key instanceof ListItemManager) {
				((ListItemManager) key).setHint((String) val);
			}
		} else if (propertyName.equalsIgnoreCase(lengthKey)) {
			// Script numbers may arrive as Double or Long and are truncated to int; a String is
			// parsed, and an unparsable one is silently dropped.
			if (val instanceof Double) {
				((TextField) key).getCharWidth(((Double) val).intValue());
			} else if (val instanceof Long) {
				((TextField) key).getCharWidth(((Long) val).intValue());
			} else if (val instanceof String) {
				try {
					((TextField) key).getCharWidth(Integer.parseInt(val
							.toString()));
				} catch (Exception e) {
					// ignore
				}
			}
		} else if (propertyName.equalsIgnoreCase(styleKey) && val instanceof String) {
			// Style names map to setMaxLength values: capital gives 1, number and lower give 2,
			// all gives 0; address and nosuggest set a ProgressBarView style instead, and unknown
			// names do nothing.
			String keyVal = (String) val;
			if (keyVal.equalsIgnoreCase(numberKey)) {
				((TextField) key).setMaxLength(2);
			} else if (keyVal.equalsIgnoreCase(capitalKey)) {
				((TextField) key).setMaxLength(1);
			} else if (keyVal.equalsIgnoreCase(lowerKey)) {
				((TextField) key).setMaxLength(2);
			} else if (keyVal.equalsIgnoreCase(allKey)) {
				((TextField) key).setMaxLength(0);
			} else if (keyVal.equalsIgnoreCase(passwordKey)||keyVal.equalsIgnoreCase(alphabetKey)) {
				// these styles leave the input mode unchanged
			}else if(keyVal.equalsIgnoreCase(addressKey)){
				((ProgressBarView)key).setStyle(8388608);
			}else if(keyVal.equalsIgnoreCase(nosuggestKey)){
				((ProgressBarView)key).setStyle(8388609);
			}
		} else if (propertyName.equalsIgnoreCase(labelWidthKey)&& val instanceof String) {
			// labelWidth, inputboxWidth and inputboxHeight are parsed as decimal strings and
			// become the ProgressBarView max, progress and step; a non-numeric string throws
			// NumberFormatException to the caller.
			int labelWidth = Integer.parseInt((String) val);
			((ProgressBarView) key).setMax(labelWidth);
		} else if (propertyName.equalsIgnoreCase(inputboxWidthKey)&& val instanceof String) {
			int progress = Integer.parseInt((String) val);
			((ProgressBarView) key).setProgress(progress);
		} else if (propertyName.equalsIgnoreCase(inputboxHeightKey)&& val instanceof String) {
			int step = Integer.parseInt((String) val);
			((ProgressBarView) key).setStep(step);
		}
		else if (propertyName.equalsIgnoreCase(hintKey)&& val instanceof String) {
			// On a TextField the hint is appended as text; on a LabelledEditor it becomes the
			// label.
			if (key instanceof TextField) {
				((TextField) key).appendText((String) val);
			}
			else if(key instanceof LabelledEditor){
				((LabelledEditor)key).setLabel((String)val);
			}
		}
		else if(propertyName.equalsIgnoreCase(editableKey)){
			// Only 0 and 1 have an effect: 0 makes the field unfocusable, 1 focusable. A Double is
			// truncated first, so 1.7 counts as 1 and enables focus, while a Long of 2 is ignored.
			if(val instanceof Double){
				if(((Double)val).intValue()==0){
					((TextField)key).setFocusable2(false);
				}else if(((Double)val).intValue()==1){
					((TextField)key).setFocusable2(true);
				}
			}else if(val instanceof Long){
				if(((Long)val).longValue()==0){
					((TextField)key).setFocusable2(false);
				}else if(((Long)val).longValue()==1){
					((TextField)key).setFocusable2(true);
				}
			}
		}
		else if(propertyName.equalsIgnoreCase(showDropdownKey)&& val instanceof String){
			// nothing to do for this property
		}
		else if(propertyName.equalsIgnoreCase(showArrowKey)&& val instanceof String){
			// "1" turns indeterminate mode on; any other string turns it off and resets the item
			// list when the input text is null or empty; both paths end with refresh().
			if(((String)val).equals("1")){
				((ProgressBarView)key).setIndeterminate(true);
			}
			else{
				 ((ProgressBarView)key).setIndeterminate(false);
				 String temp = ((ListItemManager)key).getInputText();
				 if(temp==null || temp.length()<=0){
					 ((ListItemManager)key).resetItems();
				 }
			}
			this.refresh();
		}else if(propertyName.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && val instanceof String){
			// value has the form index$enabled
			String subkey = (String)val;
			// The value is split at the first $, so "2$0" gives index 2 and enable 0, disabling
			// the third menu item; an index at or beyond the list size is ignored.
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
		else if(propertyName.equalsIgnoreCase(cursorIndexKey)&& val instanceof String){
			// The parsed cursorIndex is passed to setFontSize.
			int cursorIndex = Integer.parseInt((String)val);
			((TextField)key).setFontSize(cursorIndex);
		}else if(propertyName.equalsIgnoreCase(maxItemSizeKey) && val instanceof String){
			if(key instanceof ListItemManager){
				int maxSize = Integer.parseInt((String)val);
				((ListItemManager)key).setMaxSize(maxSize);
			}
		}else if(propertyName.equalsIgnoreCase(Widget.KEY_FONT_SIZE) && val instanceof String){
			// Font size is relative: "2" yields ElementFactory.defaultStyle + 2; the style comes
			// from the current renderer's getHeight with the 8 bit ORed in, and the current
			// Toolkit builds the replacement renderer.
			TextRenderer textRenderer = ((Component)key).getBorder();
			int size =  Integer.parseInt((String)val);
			int newSize = ElementFactory.defaultStyle + size;
			int newStyle = textRenderer.getHeight();
			newStyle |= 8;
			TextRenderer newRenderer = ((Toolkit)context.getCurrent()).createRendererSized(newStyle,newSize);
			((Component)key).setBorderStyle(newRenderer);
		}
		else {
			// Receives unmatched names and recognized names whose value type did not fit.
			BrowserUiUtils.setProperty((Component) key, propertyName, val);
		}
	}

	/**
	 * A null name returns null; text and title come from whichever widget type key holds,
	 * selectedIndex is a Long for a ListItemManager, editable is Long 1 or 0 from isViewEnabled,
	 * and a matched name on an unsupported widget type returns null.
	 */
	@Override
	public final Object getProperty(String propetyName) {
		Object ret = null;
		if (propetyName == null) {
			return null;
		}else if (propetyName.equalsIgnoreCase(textKey)) {
			if (key instanceof ListItemManager) {
				ret = ((ListItemManager) key).getInputText();
			} else if (key instanceof TextField) {
				ret = ((TextField) key).getInputText();
			}else if(key instanceof LabelledEditor){
				ret = ((LabelledEditor)key).getValue();
			}
		} else if (propetyName.equalsIgnoreCase(titleKey)) {
			if (key instanceof ListItemManager) {
				ret = ((ListItemManager) key).getHint();
			} else if (key instanceof TextField) {
				ret = ((TextField) key).getHint();
			}
		} else if(propetyName.equalsIgnoreCase(selectedIndexKey)){
			if(key instanceof ListItemManager){
				int count = ((ListItemManager)key).getSelectedSuggestionIndex();
				ret = new Long(count);
			}
		}else if(propetyName.equalsIgnoreCase(editableKey)){
			ret = ((TextField)key).isViewEnabled()?new Long(1):new Long(0);
		}else{
			ret = super.getProperty(propetyName);
		}
		return ret;
	}

	/**
	 * Writes the trimmed input text into data and returns false only when data is null. For a
	 * ListItemManager named airportName whose trimmed text is a known SearchSuggestions label, a
	 * buffer from the context data set is first filled from the matching stop and appended as a
	 * child. A oneBox component also writes its title after the text. Other widget types write
	 * nothing yet still return true.
	 */
	@Override
	public final boolean loadData(DataBuffer data) {
		if(data==null){
			return false;
		}else if (key instanceof ListItemManager) {
			if(this.componentName.equalsIgnoreCase("airportName")){
				String deptVal = (((ListItemManager) key).getInputText()).trim();
				if(SearchSuggestions.getInstance().containsLabel(deptVal)){
					DataBuffer dept = context.dataSet.getBuffer();
					SearchSuggestions.getInstance().findStop(deptVal).loadFromData(dept);
					data.appendChild(dept);
				}
			}
			data.writeString(((ListItemManager) key).getInputText().trim());
			if(this.componentName.equalsIgnoreCase("oneBox")){
				data.writeString(((ListItemManager) key).getTitle());
			}
			return true;
		} else if (key instanceof TextField) {
			data.writeString(((TextField) key).getInputText().trim());
			return true;
		}else if(key instanceof LabelledEditor){
			data.writeString(((LabelledEditor)key).getValue().trim());
			return true;
		}
		return true;
	}

	/**
	 * Returns false without changing state when data, context or its current factory is missing;
	 * otherwise the stored context is what setProperty and onActivate use later.
	 */
	@Override
	public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider) {
		if ((data == null) || (context == null) || (context.getCurrent() == null)) {
			return false;
		}
		this.context = context;
		UiFactory dc = (UiFactory) context.getCurrent();

		// Field 7 bits are tested in priority order, so only the first listed bit that is set
		// counts: 3 has bit 1 and yields tempStyle 2, ignoring bit 2. Only bit 2 sets startIndex
		// to 1, later applied as a font style; with no listed bit the raw value stays.
		int startIndex = -1;
		int tempStyle = (int) data.readLong(7);
		if ((tempStyle & 1) == 1) {
			startIndex = -1;
			tempStyle = 2;
		} else if ((tempStyle & 2) == 2) {
			startIndex = 1;
			tempStyle = 0;
		} else if ((tempStyle & 8) == 8) {
			startIndex = -1;
			tempStyle = 0;
		} else if ((tempStyle & 16) == 16) {
			startIndex = -1;
			tempStyle = 0;
		} else if ((tempStyle & 64) == 64) {
			startIndex = -1;
			tempStyle = 3;
		} else if ((tempStyle & 128) == 128) {
			startIndex = -1;
			tempStyle = 1;
		}else if ((tempStyle & 256) == 256) { // address
			startIndex = -1;
			tempStyle = 8388608;
		}

		// Field 8 is the length, 1 to 3 are text, task string and hint, all localized; 11 to 13
		// are label width and input box width and height, and 10 selects the factory method.
		int length = (int) (data.readLong(8));
		String text = data.readString(1);// text
		String taskStr = data.readString(2);
		String hint = data.readString(3);

		text = localize(text);
		taskStr = localize(taskStr);
		hint = localize(hint);

		int labelWidth = (int)data.readLong(11);
		int inputboxWidth = (int)data.readLong(12);
		int inputboxHeight =(int)data.readLong(13);
		int style = (int)data.readLong(10);
		if(hint==null)
			hint = "";
		// Flag bit 1 becomes the type argument for the factory; when bit 2 is clear, tempStyle is
		// replaced by 131072 whatever the style bits decoded above.
		int flag = (int) data.readLong(9);
		boolean type = false;
		if ((flag & 1) != 0) {
			type = true;
		}
		if ((flag & 2) == 0) {
			tempStyle = 131072;
		}
		// Style 1 builds a counted widget from hint and length only; 2 and 3 build full-text
		// widgets and apply startIndex as a ListItemManager font style; any other value builds an
		// indexed widget treated as a TextField.
		switch(style){
		case 1:key = dc.createCountedWidget(0, hint, length);
								  break;
		case 2:key = dc.createFullTextWidget(text, taskStr, length, tempStyle,0, hint ,type ,labelWidth,5);
							  if (startIndex != -1) {
								((ListItemManager) key).setFontStyle(startIndex);
							  }
							  break;
		case 3:key = dc.createFullTextWidgetB(text, taskStr, length, tempStyle,0, hint,type ,labelWidth,5);
		  							 if (startIndex != -1) {
		  								((ListItemManager) key).setFontStyle(startIndex);
		  							 }
		  							 break;
		default: key = dc.createIndexedTextWidget(text, taskStr, length, tempStyle,0, hint,type ,labelWidth);
							 if (startIndex != -1) {
								((TextField) key).setFontStyle(startIndex);
							 }
		}

		// Input box width and height are applied only when the built widget is a ProgressBarView.
		if (key instanceof ProgressBarView) {
			((ProgressBarView) key).setProgress(inputboxWidth);
			((ProgressBarView) key).setStep(inputboxHeight);
		}
			// Renderers come from fields 6 and 14: the field-14 one becomes a TextField border,
			// the field-6 one the border style of any component, and a null renderer is skipped.
			TextRenderer textRenderer = BrowserUiUtils.createSoftKey(data, context.getCurrent(), 6);
			TextRenderer textRendererInput = BrowserUiUtils.createSoftKey(data, context.getCurrent(), 14);
			if ((key instanceof TextField) && (textRendererInput != null)) {
				((TextField) key).setBorder(textRendererInput);
			}
			if (textRenderer != null) {
				((Component) key).setBorderStyle(textRenderer);
			}

		BrowserUiUtils.applyBounds(data, this);

		if (data.getChildCount() > 0) {
			// Only the first child slice of type 900 becomes the menu. data.getChildCount() is re-read
			// on every pass.
			for (int i = 0; i < data.getChildCount(); i++) {
				// The built items stay in childList, which the menu-validity property and
				// onActivate read later.
				DataBuffer child = data.getChild(i);
				if ((int) child.readLong(0) == 900) {
					Vector items = buildMenuItems(provider, child);
					populate(items, context);
					childList = items;
					break;
				}
			}
		}
		// An onChange parameter registers a ScriptCall of kind 3 under this component name;
		// creation succeeds only when a widget was built.
		Hashtable ht = BrowserUiUtils.parseParams(data);
		if (ht != null) {
			String cb = (String) ht.get("onChange");
			if(cb !=null){
				addCommand(new ScriptCall(3,componentName,cb, true));
			}
		}

		return key != null;
	}
	

	/**
	 * Nothing happens without a menu; otherwise depths 0, 1 and 4 are set in that order before the
	 * menu commands are added.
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
}
