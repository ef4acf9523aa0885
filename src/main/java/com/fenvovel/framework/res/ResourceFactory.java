/*
 * Opens a ResourceStore for a locale from module and data maps, an object store, a source string,
 * a session and a connection, and builds a per-screen StringResource over such a store.
 */
package com.fenvovel.framework.res;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;

public interface ResourceFactory {
	ResourceStore open(String locale, ByteMap module, ByteMap dataMap, ObjectStore driver, String src, DataFactory session, Connection conn);
	StringResource createStrings(int screenId,ResourceStore store);
	void shutdown();
}
