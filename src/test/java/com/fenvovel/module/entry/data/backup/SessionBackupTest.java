package com.fenvovel.module.entry.data.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference store backed up before a restore wipes it, and put back when the restore is sent at start-up. */
@RunWith(RobolectricTestRunner.class)
public class SessionBackupTest
{
    @Test
    public void backedUpPreferencesAreRestoredWhenTheRestoreIsSubmitted() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	ByteMap preferences = DataStoreRegistry.getStore(28);
	byte[] saved = "Ann".getBytes("UTF-8");
	preferences.put(new Integer(25), saved);
	preferences.flush();

	// PreferenceController.restoreSettings (BackupTask): the restore is marked pending, the store backed up
	// and then wiped.
	SessionBackup backup = SessionBackup.getInstance();
	backup.sessionId = 0;
	backup.address = "en_US";
	backup.pendingSend = true;
	backup.routeData = ServerProxyRegistry.getInstance().getRoute().getSavedRecord();
	backup.guidanceData = ServerProxyRegistry.getInstance().getLocation().loadRecord();
	backup.backupData();
	preferences.clear();
	assertNull(preferences.get(new Integer(25)));

	// StartupFlow.syncAccountData at the next start.
	backup.submitBackup(true);
	assertFalse(backup.pendingSend);
	assertArrayEquals(saved, DataStoreRegistry.getStore(28).get(new Integer(25)));
    }
}
