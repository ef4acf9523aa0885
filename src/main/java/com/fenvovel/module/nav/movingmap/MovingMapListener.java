package com.fenvovel.module.nav.movingmap;

/**
 * The screen that shows the moving map registers itself with MovingMapModel.setListener as the
 * view of the model's state (the Android alert screen does so for its alert states).
 */
public interface MovingMapListener {
}
