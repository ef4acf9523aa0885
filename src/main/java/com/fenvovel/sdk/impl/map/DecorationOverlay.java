package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapDisplay;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;

/**
 * a decoration list that draws all its active decorations and passes
 * positioning to a decorator.
 * 
 */
public final class DecorationOverlay extends DecorationList implements MapDisplay {

    /**
     * instantiate an instance of this class.
     * 
     * @param map
     *            the <code>MapEngine</code> instance that owns the
     *            <code>DecorationOverlay</code>
     */
    protected DecorationOverlay(MapEngine map) {
        super(map);
    }

    /**
     * The decoration under the point that takes a press: the overlay draws every active decoration
     * (setView), and its screen-placed controls (buttons, selectors) are active but not map-placed
     * (visible), so the lookup goes by the active flag; the last added wins.
     */
    @Override
    public final Decoration findDecoration(int x, int y) {
        for (int i = getCount() - 1; i >= 0; i--) {
            Decoration deco = getDecorationAt(i);
            if (deco.isActive() && deco.contains(x, y)) {
                return deco;
            }
        }
        return null;
    }

    @Override
    public final void setView(CanvasPainter g, Viewport mapParams, boolean selection) {
        g.translate(0, 0);

        // for each decoration in the list
        for (int i = 0, total = getCount(); i < total; i++) {
            // unlike DecorationList, the selection flag is not consulted and the painter's color
            // and text style are not restored between decorations; every active decoration is
            // drawn. The count is read once, so the list must not change while drawing.
            Decoration deco = getDecorationAt(i);
            // if decoration is active, draw it
            if (deco.isActive()) {
                deco.draw(g, mapParams);
            }
        }
        g.translate(0, 0);
    }

    private PositionedDecoration decorator;

    /**
     * set the decorator for the list of decorations
     * 
     * @param deco
     *            the <code>PositionedDecoration</code> object to be used as the
     *            decorator for the decorations specified in this instance of
     *            <code>DecorationOverlay</code>
     */
    @Override
    public final void setDecoration(PositionedDecoration deco) {
        // may be null; the setters below then do nothing and getDecoration returns null.
        decorator = deco;
    }

    /**
     * set the size for decorator
     */
    @Override
    public final void setSize(int width, int height) {
        // with no decorator set the call is ignored.
        if (decorator != null) {
            decorator.setOrigin(width, height);
        }
    }

    /**
     * set the origin for decorator
     */
    @Override
    public final void setOrigin(int x, int y) {
        if (decorator != null) {
            decorator.setSize(x, y);
        }
    }

    /**
     * set the padding for decorator
     */
    @Override
    public final void setPadding(int x, int y) {
        if (decorator != null) {
            decorator.setMargin(x, y);
        }
    }

    /**
     * set the viewport for decorator
     */
    @Override
    public final void setViewport(int width, int height) {
        // for each decoration in the list
        for (int i = 0, total = getCount(); i < total; i++) {
            // only active decorations are laid out; inactive ones keep whatever layout they had.
            Decoration deco = getDecorationAt(i);
            // if decoration is active, layout the decoration
            if (deco.isActive()) {
                deco.onLayout(width, height);
            }
        }
    }

    /**
     * get the width of decorator
     */
    @Override
    public final int getWidth() {
        // the overlay reports no size of its own.
        return 0;
    }

    /**
     * get the height of decorator
     */
    @Override
    public final int getHeight() {
        return 0;
    }

    /**
     * get the decoration object
     */
    @Override
    public final PositionedDecoration getDecoration() {
        return decorator;
    }

    private int defaultSize = 40;

    /**
     * get the rotation for decorator
     */
    @Override
    public final int getRotation() {
        return defaultSize;
    }
}
