package com.fenvovel.framework.account;

import com.fenvovel.framework.actemplate.TemplateCatalog;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.module.ConfigStore;

/**
 * Account data and status; createTemplate takes the same three arguments as the TemplateCatalog
 * constructor.
 */
public interface Account extends Feature {
	int getId();
	boolean isActive();
	int getType();
	TemplateCatalog createTemplate(ByteMap byteMap, ConfigStore configStore, DataFactory dataFactory);
	int getCount();
	int getRevision();
	byte[] getData();
	int getStatus();	
	void reset();
}
