/*
 * A feature that is also a group, giving its member features as a Vector.
 */
package com.fenvovel.framework.map.features;

import java.util.Vector;

public interface FeatureCollection extends Feature
{
    Vector getFeatures();
}
