package com.fenvovel.module.entry.android.tmo;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.app.AppController;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A T-Mobile build's start runs its own start-up step (TmoEntryFlow's TmoSyncFlow.initDiagnostics, which
 * StartupFlow2 calls on its flow host), whose exit-time sync is TmoStatusSyncFlow; its terms screen offers the
 * opt-in box with its label.
 */
@RunWith(RobolectricTestRunner.class)
public class TmoStartTest
{
    @Test
    public void tmoBuildRunsItsOwnStartAndShowsTheOptIn() throws Exception
    {
	Activity activity = MenuDriver.startCarrier("T-Mobile");
	assertNotNull("no opt-in label on the terms screen: " + texts(activity), await(activity, "Send me news and offers"));
	assertTrue("exit-time sync: " + AppController.getInstance().handler, AppController.getInstance().handler instanceof TmoStatusSyncFlow);
    }
}
