/*
 * Keeps the map centred on the device's position and the location marker current, through one
 * shared instance. attach must run first, since it supplies the provider, scheduler and flow
 * attributes every other method uses. trackLocation picks a centre and zoom from a fresh fix, the
 * last known fix or a region default, then registers the tracker with the scheduler. The
 * scheduler's periodic onDue calls refresh the marker and move trackingState and the flow's
 * trackingFlagKey as fix types change, while a fix requested during a wait re-enters trackLocation
 * through onLocationResult.
 */
package com.fenvovel.module.map.sdkmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.location.impl.ReverseGeocodeServiceImpl;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.ScrollingTextDecoration;
import com.fenvovel.module.AppSettings;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.impl.map.TileMapView;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.MapViewScreen;

public final class MapLocationTracker implements Schedulable, LocationCallback, ReverseGeocodeListener, MapLifecycle {
	private static int locateRadius = 8000;
	/**
	 * First argument of getLocationWithin, the marker's stale-after value for non-GPS fixes, and
	 * in onDue an 8000 ms limit since the last fix-type switch.
	 */
	private static int nearbyRadius = 8000;
	/**
	 * 45 minutes in milliseconds, 2,700,000.
	 */
	private static int locateTimeout = 45 * 60 * 1000;
	private static int staleFixMillis = 2 * 60 * 1000;
	
	/**
	 * Outside the two named regions getMapCenterCoords returns this pair; inside them it returns
	 * the carrier pair when a fallback is asked for and the fallback pair otherwise.
	 */
	public static int defaultMapX = 3911338;
	public static int defaultMapY = -9462680;
	public static int carrierMapX = 6000000;
	public static int carrierMapY = -9500000;
	private static int fallbackMapX = 4367160;
	private static int fallbackMapY = -7937999;
	public static int maxSearchSteps = 14;
	private static int wideRangeMeters = 1500;
	public static int stepMeters = 250;
	public static int nearRangeMeters = 500;
	private static int midRangeMeters = 500;
	private static int farRangeMeters = 3000;
	
	/**
	 * Sent to the marker as the heading when the fix's altitude doesn't exceed its threshold.
	 */
	public static int noBearing = Integer.MIN_VALUE;
	/**
	 * Tick counts for onDue: 1500/250 = 6, 500/250 = 2, 3000/250 = 12. They must stay below
	 * stepMeters in source order, or static init would divide unset values.
	 */
	private static int wideSteps = wideRangeMeters / stepMeters;
	private static int midSteps = midRangeMeters / stepMeters;
	private static int farSteps = farRangeMeters / stepMeters;
	/**
	 * Declared after the constants the constructor reads, so queryRadius and queryTimeout get 8000
	 * and 2,700,000 rather than zero.
	 */
	private static MapLocationTracker instance = new MapLocationTracker();
	
	/**
	 * Attributes of the last attached flow: mapZoomLevelKey is read and trackingFlagKey written
	 * here, and moveMapTo resumes it when it is an SdkMapPresenter.
	 */
	private AttributeMap flowContext;
	private TaskScheduler updateScheduler;
	private Viewport mapViewport;
	private long lastUpdateTime;
	private long lastSwitchTime;
	private Stop pendingStop;
	private boolean stopReached;
	private AudioHost audioService;
	private LocationProvider locationProvider;
	private int frameCounter = 0;
	private int decorationCounter = 0;
	private int trackCounter = 0;
	private boolean locationFailed = false;
	/**
	 * Becomes 1 on the no-fix fallback or a type 1 fix, and 0 on other fix types; onDue moves 1 to
	 * 2 on a type 1 fix, 1 or 2 to 0 on a type 0 fix, and 5 to 0.
	 */
	private int trackingState = 0;
	private int queryRadius;
	private int queryTimeout;
	private int[] startScreenPos;
	private int[] endScreenPos;
	private int[] currentScreenPos;
	
	private MapLocationTracker() {
		this.queryRadius = nearbyRadius;
		this.queryTimeout = locateTimeout;
		this.startScreenPos = new int[2];
		this.endScreenPos = new int[2];
		this.currentScreenPos = new int[2];
	}

	/**
	 * Fills the single instance's fields and returns it, so a later attach replaces the earlier
	 * caller's flow and services.
	 */
	public static MapLocationTracker attach(AudioHost audio, AttributeMap attr) {
		MapLocationTracker me = instance;
		me.audioService = audio;
		me.locationProvider = BaseApplication.getInstance().getLocationClient();
		me.updateScheduler = audio.getTaskScheduler();
		audio.getResourceCacheBase();
		me.flowContext = attr;
		return instance;
	}

	/**
	 * With checkAddress the stored geocode result is cleared and the new centre is
	 * reverse-geocoded back to onGeocodeResult; without it the centre and scale are set directly.
	 * Afterwards a presenter in state -2147467634 is resumed, otherwise the map view is reset.
	 */
	private void moveMapTo(int mapX, int mapY, int scaleLevel, boolean checkAddress) {
		MapViewScreen mapControl = AppContext.getInstance().getMapControl();
		if(mapControl != null) {
			mapControl.setItem((Stop)null);
			MapEngine mapView = mapControl.getMapView();
			if(mapView != null) {
				if(checkAddress) {
					this.pendingStop = null;
					this.stopReached = false;
					ReverseGeocodeServiceImpl.getInstance().request(mapX, mapY, this);
					mapView.setCenterAndListen(mapX, mapY, scaleLevel, this);
				} else {
					mapView.setCenter(mapX, mapY);
					mapView.setFlag(scaleLevel, false);
				}
			}
		}

		if(this.flowContext instanceof SdkMapPresenter && ((SdkMapPresenter)this.flowContext).currentState == -2147467634) {
			((SdkMapPresenter)this.flowContext).onResume();
		} else if(mapControl != null) {
			mapControl.getMapView().reset();
		}

	}

	private void applyLocation(LocationFix fix) {
		if(fix != null && fix.getPosition() != null) {
			GpsData gps = fix.getPosition();
			if(gps != null) {
				MapViewScreen mapController = AppContext.getInstance().getMapControl();
				mapController.setCompassEnabled(true);
				GpsLocationDecoration locationDeco = mapController.getDecorationLayer();
				if(locationDeco != null) {
					boolean isGps = fix.getType() == 1;
					long fixAge = -1L;
					// Non-GPS fixes get a stale timeout and an age of ten times their timestamp;
					// GPS fixes pass -1.
					if(!isGps) {
						locationDeco.setStaleAfter(nearbyRadius);
						fixAge = gps.getTimestamp() * 10L;
					}

					// A marker that isn't following is only updated when the fix lands no more
					// than 20 px outside the view: with a 320 px wide view, x 335 updates it and x
					// 345 returns.
					if(!locationDeco.isFollowing()) {
						int x = gps.getLatitude();
						int y = gps.getLongitude();
						// Must run first, since it creates the viewport on first use and syncs its
						// origin and zoom with the map.
						this.updateMapParams();
						x = TileMath.mercatorToLatitude(x);
						y = TileMath.degreesToPixel(y);
						this.currentScreenPos[0] = this.mapViewport.toMapX(y);
						this.currentScreenPos[1] = this.mapViewport.toMapY(x);
						boolean visible = this.currentScreenPos[0] > -20 && this.currentScreenPos[0] < this.mapViewport.getWidth() + 20 && this.currentScreenPos[1] > -20 && this.currentScreenPos[1] < this.mapViewport.getHeight() + 20;
						if(!visible) {
							return;
						}
					}

					int speedVal = noBearing;
					if(gps.getAltitude() > gps.getThreshold()) {
						speedVal = gps.getHeading();
					}

					locationDeco.updatePosition(gps.getLatitude(), gps.getLongitude(), speedVal, gps.getAccuracy(), isGps, fixAge);
				}
			}
		}
	}

	private static void showMessage(String message, boolean showLoader) {
		MapViewScreen screen = AppContext.getInstance().getMapControl();
		screen.setTitleVisible(message, showLoader);
		screen.setCompassEnabled(false);
	}

	/**
	 * Region names compare case-insensitively; a null region matches neither and yields the
	 * default pair.
	 */
	public static int[] getMapCenterCoords(boolean useFallback) {
		int[] coords = new int[2];
		String region = AppSettings.getInstance().region;
		if(!"Northwave".equalsIgnoreCase(region) && !"Bluepine".equalsIgnoreCase(region)) {
			coords[0] = defaultMapX;
			coords[1] = defaultMapY;
		} else if(useFallback) {
			coords[0] = carrierMapX;
			coords[1] = carrierMapY;
		} else {
			coords[0] = fallbackMapX;
			coords[1] = fallbackMapY;
		}

		return coords;
	}

	/**
	 * Stores the tracking flag and reports whether it changed; the callers shown ignore the
	 * result.
	 */
	private boolean updateFlag(boolean value) {
		boolean prev = this.flowContext.isSet(MapKeys.trackingFlagKey);
		this.flowContext.putBoolean(MapKeys.trackingFlagKey, value);
		return prev != value;
	}

	/**
	 * Redraws the map and turns the compass on when a recent fix exists; it never turns it off.
	 */
	private void resetMapView() {
		MapViewScreen screen = AppContext.getInstance().getMapControl();
		screen.invalidateMap();
		LocationFix locationFix = this.locationProvider.getLocationWithin(nearbyRadius, locateTimeout);
		if(locationFix != null) {
			screen.setCompassEnabled(true);
		}

	}

	/**
	 * Copies the map's size into the viewport, with 320 for a zero width or height, and converts
	 * the map's zoom and rotation into the viewport's Y and X origin.
	 */
	private void updateMapParams() {
		TileMapView mapView = (TileMapView)AppContext.getInstance().getMapControl().getMapView();
		int width = mapView.getViewWidth();
		int height = mapView.getViewHeight();
		if(width == 0) {
			width = 320;
		}

		if(height == 0) {
			height = 320;
		}

		if(this.mapViewport == null) {
			AppContext.getInstance();
			this.mapViewport = AppContext.getMapSdk().createViewport();
		}

		int originX = TileMath.mercatorToLatitude(mapView.getZoom());
		int originY = TileMath.degreesToPixel(mapView.getRotation());
		this.mapViewport.setOriginX(originY);
		this.mapViewport.setOriginY(originX);
		this.mapViewport.setWidth(width);
		this.mapViewport.setHeight(height);
		this.mapViewport.setZoom(mapView.getZoomLevel());
	}

	/**
	 * Sets stopReached, which moveMapTo clears before each reverse-geocode request.
	 */
	@Override
	public final void pause() {
		this.stopReached = true;
		if(this.pendingStop == null) {
		}

	}

	/**
	 * Tracks without an address lookup or waiting, so a missing fix falls back to the last known
	 * or default centre.
	 */
	public final void startTracking() {
		this.trackLocation(false, false);
	}

	@Override
	public final void onGeocodeResult(Stop stop, boolean found) {
		this.pendingStop = stop;
		if(!this.stopReached) {
		}

	}

	/**
	 * Returns the last known location of the provider this tracker uses.
	 */
	public final LocationFix getLocation() {
		return this.locationProvider.getLocation();
	}

	@Override
	public final void onLocationResult(LocationFix fix, int status) {
		if(status != 0 || fix == null) {
			showMessage(BaseApplication.getInstance().getResourceCacheBase().getString(7369), false);
			this.locationFailed = true;
		}

		this.trackLocation(true, false);
	}

	/**
	 * Returns true only when a current fix moved the map; the fallback and waiting paths return
	 * false.
	 */
	public final boolean trackLocation(boolean checkAddress, boolean waitForFix) {
		boolean tracked = false;
		LocationFix fix = this.locationProvider.getLocationWithin(nearbyRadius, locateTimeout);
		int centerX;
		int zoomLevel;
		// Waiting with no fix only issues the request; the scheduler task is added once
		// onLocationResult re-enters.
		if(waitForFix && fix == null) {
			this.locationProvider.requestLocation(nearbyRadius, locateTimeout, locateRadius, this);
		} else {
			if(fix == null) {
				LocationFix lastKnown = this.locationProvider.getLocation();
				int[] coords = getMapCenterCoords(true);
				int centerY;
				// No last known fix centres on the region default at zoom 14.
				if(lastKnown == null) {
					centerX = coords[0];
					centerY = coords[1];
					zoomLevel = maxSearchSteps;
				} else {

					int storedZoom;
					// The flow's stored zoom applies, 3 when it has none, and 14 for a type 3 fix.
					if((storedZoom = this.flowContext.getIntOrMinusOne(MapKeys.mapZoomLevelKey)) == -1) {
						storedZoom = 3;
					}

					if(lastKnown.getType() == 3) {
						storedZoom = maxSearchSteps;
					}

					centerX = lastKnown.getPosition().getLatitude();
					centerY = lastKnown.getPosition().getLongitude();
					zoomLevel = storedZoom;
				}

				this.moveMapTo(centerX, centerY, zoomLevel, false);
				this.updateFlag(false);
				this.trackingState = 1;
				this.lastSwitchTime = System.currentTimeMillis();
				this.audioService.getLocationState().setState(1);
			} else {
				boolean fixApplied = false;
				// Only a type 0 fix is stored in the application's location state, which then
				// decides between the loading message 24049 and a plain map reset.
				if(fix.getType() != 0) {
					this.audioService.getLocationState().setState(1);
				} else {
					BaseApplication.getInstance().getLocationState().setFix(fix.getPosition());
					BaseApplication.getInstance().getLocationState().setFix(fix.getPosition(), fix.getPosition().getAccuracy(), fix.getPosition().getQuality());
					fixApplied = true;
				}

				// A type 1 fix clears the tracking flag and restarts the switch timer; any other
				// type sets the flag.
				if(fix.getType() == 1) {
					this.updateFlag(false);
					this.trackingState = 1;
					this.lastSwitchTime = System.currentTimeMillis();
				} else {
					this.trackingState = 0;
					this.updateFlag(true);
				}

				if(!fixApplied) {
					showMessage(BaseApplication.getInstance().getResourceCacheBase().getString(24049), true);
				} else {
					this.resetMapView();
				}

				int defaultZoom;
				if((defaultZoom = this.flowContext.getIntOrMinusOne(MapKeys.mapZoomLevelKey)) == -1) {
					defaultZoom = 3;
				}

				if(fix.getType() == 1) {
					int fixX = fix.getPosition().getLatitude();
					int fixY = fix.getPosition().getLongitude();
					GpsData gps;
					TileMapView mapView;
					int viewWidth;
					this.applyLocation(fix);
					byte noZoom = -1;
					if(fix != null && fix.getType() == 1) {
						gps = fix.getPosition();
						mapView = (TileMapView)AppContext.getInstance().getMapControl().getMapView();
						viewWidth = mapView.getViewWidth();
						int viewHeight = mapView.getViewHeight();
						if(viewWidth == 0) {
							viewWidth = 320;
						}

						if(viewHeight == 0) {
							viewHeight = 320;
						}

						// Starting at zoom 0, a match there falls to the flow's default zoom
						// below, and no match leaves 14; with a 320 x 320 view the accuracy span
						// must stay under 160 px on both axes.
						zoomLevel = 0;
						this.updateMapParams();

						// first zoom level at which the fix accuracy spans less than half the view
						for(; zoomLevel < 14; ++zoomLevel) {
							int startX = TileMath.mercatorToLatitude(gps.getLatitude());
							int startY = TileMath.degreesToPixel(gps.getLongitude());
							int endX = TileMath.mercatorToLatitude(gps.getLatitude() + gps.getAccuracy());
							int endY = TileMath.degreesToPixel(gps.getLongitude() + gps.getAccuracy());
							this.mapViewport.setZoom(zoomLevel);
							this.startScreenPos[0] = this.mapViewport.toMapX(startX);
							this.startScreenPos[1] = this.mapViewport.toMapY(startY);
							this.endScreenPos[0] = this.mapViewport.toMapX(endX);
							this.endScreenPos[1] = this.mapViewport.toMapY(endY);
							if(Math.abs(this.startScreenPos[0] - this.endScreenPos[0]) < viewWidth / 2 && Math.abs(this.startScreenPos[1] - this.endScreenPos[1]) < viewHeight / 2) {
								break;
							}
						}
					} else {
						zoomLevel = noZoom;
					}

					if(zoomLevel <= 0) {
						zoomLevel = defaultZoom;
					}

					this.moveMapTo(fixX, fixY, zoomLevel, checkAddress);
					tracked = true;
				} else {
					this.moveMapTo(fix.getPosition().getLatitude(), fix.getPosition().getLongitude(), defaultZoom, checkAddress);
					tracked = true;
				}
			}

			// Both the fallback and the fix paths add the tracker as a scheduled task.
			this.updateScheduler.addTask(this);
		}

		return tracked;
	}

	/**
	 * Removing and re-adding the task leaves counters and trackingState as they were.
	 */
	public final void stopTracking() {
		this.updateScheduler.removeTask(this);
	}

	@Override
	public final void setLastRun(long time) {
		this.lastUpdateTime = time;
	}

	public final void resumeTracking() {
		this.updateScheduler.addTask(this);
	}

	/**
	 * Each tick refreshes the marker; the counters post-increment, so with midSteps 2 the dots
	 * advance every third tick, a failure clears on the thirteenth, and the fix check runs every
	 * seventh.
	 */
	@Override
	public final void onDue(long elapsed) {
		MapViewScreen mapViewScreen = AppContext.getInstance().getMapControl();
		GpsLocationDecoration locationDeco = mapViewScreen.getDecorationLayer();
		if(locationDeco != null) {
			locationDeco.refreshIfVisible();
		}

		if(this.decorationCounter++ >= midSteps) {
			this.decorationCounter = 0;
			ScrollingTextDecoration scrollingDeco = mapViewScreen.getDecorationOverlay();
			if(scrollingDeco != null) {
				scrollingDeco.advanceDots();
			}
		}

		if(this.locationFailed && this.trackCounter++ >= farSteps) {
			this.trackCounter = 0;
			this.locationFailed = false;
		}

		if(this.frameCounter++ >= wideSteps) {
			this.frameCounter = 0;
			// State 5 drops to 0 only on a check tick whose elapsed value exceeds 2000.
			if(this.trackingState == 5 && elapsed > 2000L) {
				this.trackingState = 0;
			}

			LocationFix gpsFix = this.locationProvider.getLocationWithin(this.queryRadius, this.queryTimeout);
			if(gpsFix != null) {
				this.applyLocation(gpsFix);
				// The view resets for a type 0 fix, or once more than 8000 ms have passed since
				// the last switch.
				if(gpsFix.getType() == 0 || System.currentTimeMillis() - this.lastSwitchTime > (long)nearbyRadius) {
					this.resetMapView();
				}

				if(gpsFix.getType() == 1) {
					this.updateFlag(false);
					if(this.trackingState == 1 || this.trackingState == 4) {
						this.flowContext.getIntOrMinusOne(MapKeys.mapZoomLevelKey);
						if(this.trackingState == 1) {
							this.trackingState = 2;
						}
					}
				} else if(gpsFix.getType() == 0) {
					this.lastSwitchTime = System.currentTimeMillis();
					this.updateFlag(true);
					if(this.trackingState == 1 || this.trackingState == 2) {
						this.trackingState = 0;
					}
				}

			} else {
				// Without a fix the compass goes off and the whole screen is redrawn.
				MapViewScreen screen = AppContext.getInstance().getMapControl();
				screen.setCompassEnabled(false);
				screen.invalidateAll();
			}
		}
	}

	@Override
	public final void release() {
		this.stopReached = true;
		if(this.pendingStop == null) {
		}

	}

	/**
	 * Clears the failure state, cancels this tracker's pending location request and redraws the
	 * map.
	 */
	public final void reset() {
		this.trackCounter = 0;
		this.locationFailed = false;
		if(this.locationProvider != null) {
			this.locationProvider.cancelRequest(this);
		}

		this.resetMapView();
	}

	@Override
	public final long getLastRun() {
		return this.lastUpdateTime;
	}

	/**
	 * Tick period for onDue, 250; the step counts above are ranges divided by it.
	 */
	@Override
	public final long getInterval() {
		return (long)stepMeters;
	}

}
