package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

/**
 * a list of map decorations.
 * 
 */
public class DecorationList extends DecorationLayer implements MapController {

    /**
     * instantiate an instance of this class.
     * 
     * @param map
     *            the <code>MapEngine</code> instance that owns the
     *            <code>DecorationList</code>
     */
    public DecorationList(MapEngine map) {
        super(map);
    }

    /**
     * draw the decoration layers.
     * 
     * @param g
     *            the <code>CanvasPainter</code> instance in which to draw this
     *            layer.
     * @param mapParams
     *            <code>Viewport</code> instance used to draw this layer.
     * @param selection
     *            only decorations whose selection state equals this value are
     *            drawn.
     */
    @Override
    public void setView(CanvasPainter g, Viewport mapParams, boolean selection) {
        // a missing painter or viewport draws nothing instead of throwing.
        if (g == null || mapParams == null) {
            return;
        }

        // getCount() is re-read on each pass, so the bound follows the list if it changes while
        // drawing.
        for (int i = 0; i < getCount(); ++i) {
            // an exception from one decoration is swallowed so the remaining ones are still drawn.
            try {
                Decoration deco = getDecorationAt(i);
                // only decorations whose selected state equals the flag are drawn, so selected and
                // unselected decorations are drawn in separate calls.
                boolean draw = (deco.isSelected() == selection);
                if (deco.isActive() && draw) {
                    // color and text style are captured before drawing because the decoration may
                    // change them; restoring them afterwards gives the next decoration the same
                    // starting state.
                    TextRenderer textStyle = g.getTextStyle();
                    int color = g.getColor();
                    // delegate the drawing task of each decoration
                    deco.draw(g, mapParams);

                    // restore the graph's various attributes
                    g.setColor(color);
                    // a null style is left as the decoration set it.
                    if (textStyle != null) {
                        g.setTextStyle(textStyle, textStyle.getImage());
                    }
                }
            } catch (Exception ex) {
                // ignore;
            }
        }
    }

    /**
     * add a decoration to the list at the end
     * 
     * @param deco
     *            the <code>Decoration</code> instance that will be added to the
     *            list
     */
    @Override
    public final void addDecoration(Decoration deco) {
        // add the decoration if it is not already in the list
        if (!decorations.contains(deco)) {
            // duplicates are ignored; Vector.contains compares with equals.
            decorations.addElement(deco);
        }
    }

    /**
     * insert a <code>Decoration</code> instance into the list
     * 
     * @param deco
     *            the <code>Decoration</code> instance to be inserted into the
     *            list
     * @param index
     *            the index at which <code>deco</code> should be inserted into
     *            the list; all the subsequent elements position will increase
     *            by one.
     */
    @Override
    public final void insertDecoration(Decoration deco, int index) {
        // insert decoration into the list if it is not already in it
        if (!decorations.contains(deco)) {
            // a decoration already in the list is not moved to the index. An index below 0 or
            // above the size throws ArrayIndexOutOfBoundsException.
            decorations.insertElementAt(deco, index);
        }
    }

    /**
     * position the visible decorations in the viewport and reset the others.
     * 
     * @param v
     *            the <code>Viewport</code> object used to draw the decorations.
     */
    @Override
    public final void setStyle(Viewport v) {
        // every element must be an AbstractDecoration, otherwise the cast throws
        // ClassCastException.
        for (int i = 0, cnt = getCount(); i < cnt; ++i) {
            // Get the i'th decoration
            AbstractDecoration deco = (AbstractDecoration) getDecorationAt(i);

            // visible decorations get an offset computed from their tile position; hidden ones are
            // reset.
            if (deco.isVisible()) {
                // update the origin of the decoration
                deco.setOffset(v.toMapX(deco.getTileRow()), v.toMapY(deco.getTileColumn()));
            } else {
                // reset the decoration
                deco.reset();
            }
        }
    }

    /**
     * clear the decoration list.
     */
    @Override
    public final void clear() {
        // remove all the decorations in the list
        decorations.removeAllElements();
    }

    /**
     * remove a decoration at the specified position from the list
     * 
     * @param index
     *            the index of the element to be removed
     */
    @Override
    public final void removeDecorationAt(int index) {
        // remove the decoration at the specified index
        decorations.removeElementAt(index);
    }

    /**
     * remove a decorations from the list
     * 
     * @param deco
     *            the <code>Decoration</code> object to be removed from the
     *            list.
     * @return <code>true</code> if <code>deco</code> is removed from the list;
     *         <code>false</code> if <code>deco</code> is not in the list.
     */
    @Override
    public final boolean removeDecoration(Decoration deco) {
        // remove decoration from the list and return the result
        return decorations.removeElement(deco);
    }
}
