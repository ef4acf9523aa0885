package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.map.MapCallback;

/**
 * Animates the map zoom scale between a start and an end value. The final
 * scale is stored on the map view at the last animation step.
 */
public final class ZoomAnimation implements MapCallback {
	private float endScale;
	private float startScale;
	private TileMapView mapView;
	
    public ZoomAnimation(TileMapView mapView, float start, float end) {
		this.mapView = mapView;
        this.startScale = start;
        this.endScale = end;
	}

    public ZoomAnimation(TileMapView mapView, int startZoom, int endZoom) {
		this.mapView = mapView;
        this.startScale = 1.0F;
        // A higher end zoom animates the scale from 1.0 to 0.5. Otherwise, including equal zooms,
        // it goes from 1.0 to 2.0.
        if(endZoom > startZoom) {
        	this.endScale = 0.5F;
        } else {
        	this.endScale = 2.0F;
        }
	}

    @Override
    public final void onReady() {
    }

	@Override
	public final void onProgress(int step, int total, long n, long size) {
		if (n > size) n = size;
		// Linear interpolation. Going from 1.0 to 0.5, the halfway point (n = size / 2) gives
		// 0.75.
		float current = startScale + (endScale - startScale) * n / size;
		mapView.setZoomScale(current);
		// only the last step marks the tile cache dirty
		if (step < total - 1 && n < size) return;
		// Reached only at the last step or once n reaches size.
		mapView.tileCacheDirty = true;
		mapView.tileScale = current;
	}

	@Override
	public final int getState() {
		return 2;
	}
}
