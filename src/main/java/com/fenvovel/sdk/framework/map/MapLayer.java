/*
 * Map component that can test visibility at a point and render a viewport with given ids in a
 * numbered pass.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.api.map.MapComponent;

public interface MapLayer extends MapComponent {
    boolean isVisibleAt(int x, int y);
    void render(Viewport viewport, LongArrayList ids, int pass);
}
