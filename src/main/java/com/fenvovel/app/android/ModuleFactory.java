/*
 * Android implementation of the app's module factory. Each create method wraps the given FlowNode
 * in a new Android-specific flow or page object and returns it as the shared flow type. getBrowser
 * instead returns the AndroidBrowser singleton. getInstance stores this subclass in the instance
 * field it inherits, so code going through that field receives these Android versions. Each call
 * yields a fresh flow, so any state lives in the returned object, not in the factory.
 */
package com.fenvovel.app.android;

import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.address.editFav.EditFavoriteFlow;
import com.fenvovel.module.ac.editFav.android.AndroidEditFavFlow;
import com.fenvovel.module.ac.favandrecent.FavAndRecentFlow;
import com.fenvovel.module.ac.favandrecent.android.AndroidFavAndRecentFactory;
import com.fenvovel.module.ac.nativecontact.NativeContactFlow;
import com.fenvovel.module.ac.nativecontact.android.ContactPickerFlow;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.browser.android.AndroidBrowser;
import com.fenvovel.module.commutealert.CommuteAlertFlow;
import com.fenvovel.module.commutealert.android.AndroidCommuteAlertFlow;
import com.fenvovel.module.entry.EntryFlow;
import com.fenvovel.module.entry.android.AndroidEntryModule;
import com.fenvovel.module.feedback.FeedbackFlow;
import com.fenvovel.module.feedback.android.FeedbackAndroidFlow;
import com.fenvovel.module.map.sdkmap.SdkMapFlow;
import com.fenvovel.module.map.sdkmap.android.SdkMapPageFlow;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.module.nav.movingmap.android.AndroidMovingMapFlow;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;
import com.fenvovel.module.nav.routeconfirm.android.AndroidRouteConfirm;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.nav.routesummary.android.AndroidRouteSummaryFlow;
import com.fenvovel.module.nav.traffic.TrafficFlow;
import com.fenvovel.module.nav.traffic.android.AndroidTrafficPage;
import com.fenvovel.module.shareandmore.preference.PreferenceFlow;
import com.fenvovel.module.shareandmore.preference.android.ShareAndMoreScreen;
import com.fenvovel.module.shareandmore.refershare.ReferShareFlow;
import com.fenvovel.module.shareandmore.refershare.android.AndroidReferShareFlow;

public class ModuleFactory extends com.fenvovel.module.ModuleFactory {

	
	/**
	 * Creates the factory on the first call and afterwards returns the stored object, typed as the
	 * base factory.
	 */
	public static com.fenvovel.module.ModuleFactory getInstance() {
		if (instance == null) {
			instance = new ModuleFactory();
		}//end if
		return instance;
	}//end method

	@Override
	public final NativeContactFlow createNativeContact(final FlowNode node) {
		return new ContactPickerFlow(node);
	}

	@Override
	public final RouteSummaryFlow createRouteSummary(final FlowNode node, final NavigationListener nl) {
		return new AndroidRouteSummaryFlow(node, nl);
	}

	@Override
	public final FavAndRecentFlow createFavAndRecent(final FlowNode dst) {
		return new AndroidFavAndRecentFactory(dst);
	}

	@Override
	public final BrowserModule getBrowser() {
		return AndroidBrowser.getInstance();
	}//end method

	@Override
	public final TrafficFlow createTraffic(final FlowNode destination, final NavigationListener callback) {
		return new AndroidTrafficPage(destination, callback);
	}

	@Override
	public final FeedbackFlow createFeedback(final FlowNode screen) {
		return new FeedbackAndroidFlow(screen);
	}

	@Override
	public final EditFavoriteFlow createEditFav(FlowNode dst) {
		return new AndroidEditFavFlow(dst);
	}//end method

	@Override
	public PreferenceFlow createPreference(final FlowNode firstFlow) {
		return new ShareAndMoreScreen(firstFlow);
	}

	@Override
	public final ReferShareFlow createReferShare(final FlowNode destination) {
		return new AndroidReferShareFlow(destination);
	}//end method

	@Override
	public final SdkMapFlow createSdkMap(final FlowNode destination) {
		return new SdkMapPageFlow(destination);
	}//end method

	@Override
	public final MovingMapController createMovingMap(final FlowNode destination) {
		return new AndroidMovingMapFlow(destination);
	}

	@Override
	public EntryFlow createEntry(FlowNode dst) {
		return new AndroidEntryModule(dst);
	}

	@Override
	public final RouteConfirmFlow createRouteConfirm(final FlowNode node) {
		return new AndroidRouteConfirm(node);
	}

	@Override
	public final CommuteAlertFlow createCommuteAlert(final FlowNode node) {
		return new AndroidCommuteAlertFlow(node);	
	}
}//end class
