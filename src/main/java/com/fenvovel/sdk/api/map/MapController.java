package com.fenvovel.sdk.api.map;

import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

/**
 * Adds an indexed list of decorations to a map component; the index methods share one ordering.
 */
public interface MapController extends MapComponent {
    void addDecoration(Decoration decoration);
    void insertDecoration(Decoration decoration, int index);
    int getCount();
    Decoration getDecorationAt(int index);
    void setStyle(Viewport style);
    void clear();
    void removeDecorationAt(int index);
    boolean removeDecoration(Decoration decoration);

    // The names navigation's map screens use for the methods above.

    default int getDecorationCount() {
        return getCount();
    }

    default Decoration getDecoration(int index) {
        return getDecorationAt(index);
    }

    default void removeDecoration(int index) {
        removeDecorationAt(index);
    }

    /** Hides the layer (setEnabled(false)) before it is emptied and detached from the map. */
    default void hide() {
        setEnabled(false);
    }
}
