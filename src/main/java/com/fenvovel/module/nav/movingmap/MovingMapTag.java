/*
 * Empty interface: it declares no members for implementers to provide.
 */
package com.fenvovel.module.nav.movingmap;

public interface MovingMapTag {
}
