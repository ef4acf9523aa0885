/*
 * Boolean states; MapState reads isOn and isEnabled from it.
 */
package com.fenvovel.framework.map;

public interface ToggleState {
    boolean isActive();
    
    boolean isEnabled();
    
    boolean isLocked();
    
    boolean isOn();
    
    boolean isOnAt(int anInt);
}
