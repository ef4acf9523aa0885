package com.fenvovel.framework.account;

import com.fenvovel.framework.actemplate.TemplateCatalog;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

/**
 * The application's account, as AppContext hands it out (ActTemplateFactory): it builds the
 * address-capture templates and gives its data bytes (MapTileCache). createTemplate takes the same
 * three arguments as the TemplateCatalog constructor. The map feature that was declared under this
 * name stands in AccountFeature.
 */
public interface Account {
	TemplateCatalog createTemplate(ByteMap byteMap, ConfigStore configStore, DataFactory dataFactory);
	byte[] getData();
	void reset();

	/**
	 * Whether the user's account is verified (the verification record of the server's Startup
	 * reply, type 110, kept by the user account cache).
	 */
	default boolean isValid() {
		return com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getFavorites().verified;
	}

	/** The user's account as the Startup reply gave it (profile record type 112 and the rest). */
	default com.fenvovel.serverproxy.wrapper.UserAccountCache getProfile() {
		return com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getFavorites();
	}
}
