/*
 * Reads template items from a ByteMap keyed by the hashCode of a section name, and caches the
 * parsed list for each section. loadItems wraps the stored bytes with the DataFactory and parses
 * each non-empty child through ActTemplateFactory. It caches the list only when it is non-empty,
 * so an empty section is read again on every call. findItem and listNames both go through
 * loadItems.
 */
package com.fenvovel.framework.actemplate;

import com.fenvovel.actemplate.ActTemplateFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

import java.util.Hashtable;
import java.util.Vector;

public class TemplateCatalog {

	public ByteMap dataStore;

	public DataFactory reader;

	public Hashtable cache = new Hashtable();

	public TemplateCatalog(ByteMap dataStore, ConfigStore configStore, DataFactory reader) {
		this.dataStore = dataStore;
		this.reader = reader;
	}

	public TemplateItem findItem(String section, String name) {
		int pos = 0;
		// With no name given, a section such as "menu_main" supplies the name after its first
		// underscore, here "main".
		if ((name == null || name.length() == 0) && (pos = section.indexOf("_")) != -1) {
			name = section.substring(pos + 1);
		}
		Vector items = loadItems(section);
		TemplateItem item;
		for (int i = 0; i < items.size(); i++) {
			item = (TemplateItem) items.elementAt(i);
			if ((null != item.getName()) && item.getName().equals(name)) {
				return item;
			}
		}
		// When no item has the name, the first item is returned instead; the result is null only
		// for an empty section.
		return items.size() > 0 ? (TemplateItem) items.elementAt(0) : null;
	}

	public Vector listNames(String section) {
		Vector items = new Vector();
		Vector itemNames = loadItems(section);
		for (int i = 0; i < itemNames.size(); i++) {
			items.addElement(((TemplateItem) itemNames.elementAt(i)).getName());
		}
		return items;
	}

	/**
	 * Returns the cached Vector itself, so a caller that changes it changes the cache; a null
	 * store or an empty section name gives a new empty Vector.
	 */
	public Vector loadItems(String section) {
		Vector items = new Vector();
		if (dataStore != null && section != null && section.length() > 0) {
			if (cache.containsKey(section)) {
				items = (Vector) cache.get(section);
			} else {
				// Section names that share a hashCode read the same bytes.
				byte[] data = dataStore.get(new Integer(section.hashCode()));
				if (data != null && data.length > 0) {
					DataBuffer buffer = reader.wrap(data, 0);
					if (buffer != null) {
						for (int i = 0; i < buffer.getChildCount(); i++) {
							DataBuffer dataBuffer = buffer.getChild(i);
							// Children with no strings, no children and no binary data are
							// skipped.
							if (dataBuffer != null
									&& (dataBuffer.getStringCount() != 0 || dataBuffer.getChildCount() != 0
											|| dataBuffer.getStringCount() != 0 || dataBuffer.getBinary() != null)) {
								items.addElement(ActTemplateFactory.getInstance().parseTemplate(dataBuffer));
							}
						}
					}
				}
				if (!items.isEmpty()) {
					cache.put(section, items);
				}
			}
		}
		return items;
	}
}
