/*
 * Groups child features held in a Vector, forwards a new data source to each child, and reports a
 * fixed pixel size of 9.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureCollection;
import java.util.Vector;

final class MapFeatureGroup extends BaseFeature implements FeatureCollection {
    Vector listeners;

    @Override
    public final void setSource(HandlePool source) {
        // A null vector means no children, so nothing is forwarded; getFeatures hands out this
        // same Vector, not a copy.
        if (this.listeners != null) {
            for (int i = 0; i < this.listeners.size(); i++) {
                Feature feature = (Feature) this.listeners.elementAt(i);
                feature.setSource(source);
            }

        }
    }

    @Override
    public final int getPixelSize() {
        return 9;
    }

    @Override
    public final Vector getFeatures() {
        return this.listeners;
    }
}
