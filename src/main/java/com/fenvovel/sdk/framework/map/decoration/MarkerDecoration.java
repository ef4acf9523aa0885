/*
 * Adds nothing to Decoration beyond its own type.
 */
package com.fenvovel.sdk.framework.map.decoration;

public interface MarkerDecoration extends Decoration
{
}
