/*
 * Moves the map center along a straight line from a start point to an end point, driven by
 * onProgress. Each call turns the elapsed time into a path length and then into a point on the
 * segment. The first step marks the map busy. Once elapsed reaches duration, the center snaps to
 * the end point, a changed zoom is applied, the map is marked idle and the lifecycle callback is
 * released.
 */
package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.framework.map.MapLifecycle;

public final class PanAnimation implements MapCallback {
    private MapLifecycle callback;
    private TileMapView      map;

    private int                 startX;
    private int                 startY;
    private int                 endX;
    private int                 endY;
    private int                 startZoom;
    private int endZoom;
    private int       distance;
    
    public PanAnimation(MapLifecycle callback, TileMapView map, int startX, int startY, int endX, int endY, int startZoom, int endZoom) {
       this.callback = callback;
       this.map = map;
       this.startX = startX;
       this.startY = startY;
       this.endX = endX;
       this.endY = endY;
       this.startZoom = startZoom;
       this.endZoom = endZoom;

       // estimate the traveling distance.
       this.distance = GeoMath.distance(endX-startX,endY-startY);
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onProgress(int main, int sub, long elapsed, long duration) {
       if (main == 0) { // initial.
          this.map.setPanFinished(false);
          this.map.markBusy();
       }

       // constant speed during the first third of the duration,
       // then a linearly decreasing speed until the end point.
       float v = 6.0F*distance/duration/4.0F; // pixel per milliseconds
       // v is 1.5 times the average speed. The first third, run at v, covers half the distance,
       // and the remaining two thirds, slowing linearly to zero, cover the other half. For a
       // distance of 300 and a duration of 600, v is 0.75 px/ms and path reaches 150 at elapsed
       // 200.
       long constantTime = duration*1/3;
       long slowdownTime = duration - constantTime;
       
       if (elapsed < duration) {
          int path;
          if(elapsed < constantTime) {
              path = (int)(elapsed*v);
          }else {
              int t = (int)(elapsed-constantTime);
              // This is the mean of v and the current speed, multiplied by t. At elapsed 400 in
              // that example, t is 200, the speed has fallen to 0.375 and s is 112.5, so path is
              // 262.
              float s = (v + (v - (float)(t)*v/(float)(slowdownTime)))/2*t;
              path = (int)(constantTime*v) + (int)s;
          }
          // Scales the start-to-end offset by path/distance. The long cast keeps the product
          // within range, and a zero distance keeps the start point.
          int left = this.distance == 0 ? this.startX : (int)((float)(((long)this.endX - this.startX) * path) / this.distance + this.startX);
          int top = this.distance == 0 ? this.startY : (int)((float)(((long)this.endY - this.startY) * path) / this.distance + this.startY);
          this.map.setCenter(left, top);
       } else {
          this.map.setPanFinished(true);
          this.map.markIdle();
          this.map.setCenter(this.endX, this.endY);
          if (this.startZoom != this.endZoom)
        	  this.map.setZoom(this.endZoom);

          if (this.callback != null) {
             this.callback.release();
          }
       }
    }

    @Override
    public final int getState() {
       return 1;
    }
}
