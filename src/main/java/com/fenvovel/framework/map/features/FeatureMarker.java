/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.fenvovel.framework.map.features;

public interface FeatureMarker
{
}
