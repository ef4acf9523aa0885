/*
 * Deferred callback posted by MapTrackingScreen.detach. It sets the renderer layer to 0,
 * deactivates the map controller, shows the map panel according to followEnabled, adds the screen
 * as an overlay, builds a new map layer with an alpha value read from preferences, and centres it
 * on the route stop or on the stored centre.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.ui.android.Callback;

final class RefreshTask implements Callback {

	private MapTrackingScreen owner;
	
	RefreshTask(MapTrackingScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public final void execute() {
		// configure map
		final MapController mc = owner.navigationSession.getMapController();
		
		mc.getRenderer().setLayer(0);
		
		mc.setActive(false);
		
		owner.navigationSession.getMapPanel().setVisible(owner.followEnabled);
		owner.navigationSession.getMapPanel().addOverlay(this.owner);
		
		// add layer
		owner.mapLayer = owner.createMapLayer();		
		// A new layer is created on every run, so centerMapAt below reuses it instead of creating
		// another.
		owner.mapLayer.setAlpha(owner.navigationSession.getPreferences().getValue(owner.styleId));
		
		// The route stop takes precedence; the page-up and page-down values are used only without
		// one.
		if (owner.routeStop != null) {
			owner.centerMapAt(owner.routeStop.getLatitude(), owner.routeStop.getLongitude()); // route focus
		} else {
			owner.centerMapAt(owner.centerX, owner.centerY);
		}
	}
}
