/*
 * Clears cached data. Search suggestions, the map local service and the server session are reset
 * inside a try that ignores any exception. After that, four data stores are reset and two
 * resources flushed, whether or not the first group threw. The constructor ignores its argument.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.browser.localservice.map.MapLocalService;
import com.fenvovel.serverproxy.ServerProxyRegistry;

final class CacheClearTask implements Runnable {
	CacheClearTask(BrowserScriptApi browserScriptApi) {
	}

	@Override
	public final void run() {
		try {
			SearchSuggestions.getInstance().resetAll();
			MapLocalService.getInstance().clear();
			ServerProxyRegistry.getInstance().getSession().reset();
		} catch (Exception e) {			
		}		

        // These calls sit outside the try, so an exception here leaves run.
        DataStoreRegistry.getStore(3).reset(0);
        DataStoreRegistry.getStore(34).reset(0);
        DataStoreRegistry.getStore(4).reset(0);
        DataStoreRegistry.getStore(35).reset(0);
        ResourceManager.getInstance().getResource(0).flush();
        ResourceManager.getInstance().getResource(1).flush();

	}
}
