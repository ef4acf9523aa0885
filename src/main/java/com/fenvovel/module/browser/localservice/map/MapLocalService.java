/*
 * Opens map screens for the browser's local-service layer and reports the map's state back as
 * JSON. parseMenu turns the request JSON into a MapRequest. handleMenu then either resumes the
 * newest MapFlow on the stack, or builds an AttributeMap from the request, creates a new MapFlow,
 * pushes it and starts it with a transition. When the flow reports back, onResult sends the
 * callback id, zoom, center and selection to the pending session, then clears the session and the
 * default delegate's responder. One instance is created at class load. Its flow stack and
 * lastMapType are shared state that clear() resets.
 */
package com.fenvovel.module.browser.localservice.map;

import com.fenvovel.browser.localservice.LocalServiceHandler;
import com.fenvovel.browser.localservice.MenuData;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.ViewCacheFlow;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.map.MapFlowConstants;
import com.fenvovel.module.map.sdkmap.MapKeys;
import com.fenvovel.module.nav.movingmap.MovingMapUtil;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.Vector;

public final class MapLocalService extends LocalServiceHandler {
    private AudioHost audioService;
    /**
     * MapFlow objects, newest last. handleMenu keeps at most two, and onResult pops one on Back.
     */
    private Vector stack;
    private static MapLocalService instance;
    /**
     * Map type of the last opened map, or -1 when none. A request with the same type replaces the
     * top flow instead of adding one.
     */
    private int lastMapType;
    
    static {
        MapLocalService.instance = new MapLocalService();
    }
    
    private MapLocalService() {
        this.stack = new Vector();
        this.lastMapType = -1;
    }
    
    public static MapLocalService getInstance() {
        return MapLocalService.instance;
    }
    
    @Override
    protected final int handleMenu(final MenuData menuData) {
        // The cast relies on parseMenu always producing a MapRequest, so the two methods must stay
        // paired.
        final MapRequest mapRequest = (MapRequest)menuData;
        // Forced reload is turned off while a map is shown, and onResult turns it back on when the
        // map reports a result.
        ViewCacheFlow.setForceReload(false);
        int result;
        // Resume with an empty stack returns 1 and opens nothing. Otherwise the newest flow
        // receives request code 215004 and the call returns 0.
        if ("Resume".equalsIgnoreCase(mapRequest.serviceType)) {
            final int size;
            if ((size = this.stack.size()) > 0) {
                ((MapFlow)this.stack.elementAt(size - 1)).pushRequest(215004, null);
                result = 0;
            }
            else {
                result = 1;
            }
        }
        else {
            MovingMapUtil.resetMapDecorations();
            final AttributeMap attributeMap;
            (attributeMap = new AttributeMap()).putBoolean(MapKeys.showRoute, mapRequest.routeId != -1);
            final int mapType = mapRequest.mapType;
            // Address maps always start with the first address selected, whatever SelectedIndex
            // said.
            if (mapType == 1) {
                final Vector features;
                attributeMap.put(MapFlowConstants.addressFeatures, features = mapRequest.features);
                attributeMap.putInt(MapFlowConstants.addressSelectedIndex, 0);
            }
            else if (mapType == 8) {
                attributeMap.putBoolean(MapFlowConstants.noFeatures, true);
            }
            else if (mapType == 2 || mapType == 7) {
                final Vector features2;
                attributeMap.put(MapFlowConstants.poiFeatures, features2 = mapRequest.features);
                // For types 2 and 7 this index already counts the ad slots that MapRequest
                // inserted into the feature list.
                attributeMap.putInt(MapFlowConstants.poiSelectedIndex, mapRequest.selectedIndex);
                final MapItem anchorPoint = mapRequest.anchorPoint;
                if (anchorPoint != null) {
                    attributeMap.put(MapFlowConstants.anchorPoint, anchorPoint);
                }
                if (mapType == 7) {
                    attributeMap.putBoolean(MapKeys.showRoute, true);
                }
            }
            attributeMap.putInt(MapFlowConstants.mapType, mapType);
            attributeMap.putInt(MapFlowConstants.mapMode, 5);
            // Registering this service as the result listener lets the flow's outcome reach
            // onResult.
            attributeMap.put(FlowConstants.KEY_RESULT_LISTENER, this);
            // A zoom of -1 means the request gave none, so the flow's own default applies.
            if (mapRequest.zoom != -1) {
                attributeMap.putInt(MapFlowConstants.zoom, mapRequest.zoom);
            }
            final Vector items;
            if ((items = mapRequest.items) != null) {
                attributeMap.put(FlowConstants.items, items);
            }
            final Vector actions;
            if ((actions = mapRequest.actions) != null) {
                attributeMap.put(MapFlowConstants.actions, actions);
            }
            ModuleFactory.getInstance();
            final MapFlow mapFlow = ModuleFactory.createMap(null);
            // A repeated map type replaces the top of the stack instead of stacking on it
            if (this.lastMapType == mapType && this.stack.size() > 0) {
                this.stack.remove(this.stack.size() - 1);
            }
            this.stack.addElement(mapFlow);
            this.lastMapType = mapRequest.mapType;
            final int size2;
            // Caps the stack at two entries by removing the oldest entries. For example, at
            // size 3 the element at index 0 is removed, so the flow just pushed stays on top.
            if ((size2 = this.stack.size()) > 2) {
                for (int i = size2 - 2 - 1; i >= 0; --i) {
                    this.stack.removeElementAt(i);
                }
            }
            // Map type 3 uses a different transition code and carries the alert id and the origin
            // and destination stops. These attributes are added after the stack update but before
            // the transition reads the map.
            if (mapRequest.mapType == 3) {
                attributeMap.putBoolean(MapFlowConstants.noFeatures, true);
                attributeMap.putInt(MapFlowConstants.alertId, mapRequest.alertId);
                attributeMap.put(FlowConstants.origin, mapRequest.origin);
                attributeMap.put(FlowConstants.destination, mapRequest.destination);
                mapFlow.requestTransition(215003, attributeMap);
            }
            else {
                mapFlow.requestTransition(215001, attributeMap);
            }
            result = 0;
        }
        return result;
    }
    
    @Override
    protected final MenuData parseMenu(final String s) throws JSONException {
        final MapRequest mapRequest;
        (mapRequest = new MapRequest()).parse(s);
        return mapRequest;
    }
    
    @Override
    public final void onResult(final AttributeMap attributeMap) {
        try {
            ViewCacheFlow.setForceReload(true);
            // Missing values come back as -1 and are sent that way.
            final int mapType = attributeMap.getIntOrMinusOne(MapFlowConstants.mapType);
            final int lat = attributeMap.getIntOrMinusOne(MapFlowConstants.centerLat);
            final int lon = attributeMap.getIntOrMinusOne(MapFlowConstants.centerLon);
            final int zoom = attributeMap.getIntOrMinusOne(MapFlowConstants.zoom);
            // The address is removed from the attribute map, not just read.
            final String fullAddress = attributeMap.removeString(MapFlowConstants.fullAddress);
            final String callbackId;
            // Without a callback id or a pending session nothing is sent, and the session is left
            // as it was.
            if ((callbackId = attributeMap.getString(MapFlowConstants.callbackId)) != null && this.session != null) {
                final JSONObject response = new JSONObject();
                response.put("CallbackID", (Object) callbackId);
                final JSONObject mapStatus;
                (mapStatus = new JSONObject()).put("Zoom", zoom);
                mapStatus.put("MapStyle", (Object) "NorthUp");
                final JSONObject mapCenter;
                (mapCenter = new JSONObject()).put("Lat", lat);
                mapCenter.put("Lon", lon);
                if (fullAddress != null && fullAddress.trim().length() > 0) {
                    mapCenter.put("FullAddress", (Object) fullAddress);
                }
                mapStatus.put("MapCenter", mapCenter);
                // AlertID sits at the top level of the response beside MapStatus, and only for map
                // type 3.
                if (mapType == 3) {
                    response.put("AlertID", attributeMap.getIntOrMinusOne(MapFlowConstants.alertId));
                }
                mapStatus.put("SelectedIndex", attributeMap.getInt(MapKeys.selectedIndexKey, -1));
                mapStatus.put("SelectedPoiAdsIndex", attributeMap.getInt(MapKeys.selectedPoiAdsIndexKey, -1));
                response.put("MapStatus", mapStatus);
                // setAudioService must have run, because the reply buffer comes from the audio
                // host's data factory.
                final DataBuffer dataBuffer = this.audioService.getDataFactory().getBuffer();
                // Back pops the top flow, if any, before replying. Any exception in this method is
                // swallowed and leaves the session unanswered.
                if (callbackId.equalsIgnoreCase("Back")) {
                    if (this.stack.size() > 0) {
                        this.stack.removeElementAt(this.stack.size() - 1);
                    }
                }
                else if (callbackId.equalsIgnoreCase("Error")) {
                    final String errorMessage;
                    if ((errorMessage = attributeMap.getString(MapKeys.errorMessageKey)) != null) {
                        response.put("ErrorMessage", (Object) errorMessage);
                    }
                }
                dataBuffer.writeString(response.toString());
                this.session.onInput(0, dataBuffer);
                // Clearing the session means a later result for the same request sends nothing.
                this.session = null;
                if (BrowserModule.getInstance().getDefaultDelegate().getResponder() != null) {
                    BrowserModule.getInstance().getDefaultDelegate().clearResponder((BrowserSession) null);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final void setAudioService(final AudioHost audioService) {
        this.audioService = audioService;
    }
    
    /**
     * After this the next map request always pushes a new flow, because the stack is empty.
     */
    public final void clear() {
        if (this.stack != null) {
            this.stack.removeAllElements();
        }
        this.lastMapType = -1;
    }
}
