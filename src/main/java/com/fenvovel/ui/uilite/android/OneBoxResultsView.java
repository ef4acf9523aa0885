/*
 * A menu item that toggles between an expanded and a collapsed state. The expanded flag picks the
 * node images and is flipped by one specific input event. On every paint the text is re-wrapped,
 * and at most three lines are kept.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.EditableItem;

public final class OneBoxResultsView extends TextMenuItem implements
        EditableItem {

    private boolean expanded;

    public OneBoxResultsView(int id, String label, Context context,
            Toolkit toolkit, boolean isExpanded) {
        // Both images start as display 37. setChecked then replaces them to match isExpanded.
        super(id, label, context, toolkit, toolkit.createDisplay(37, 0,
                toolkit.getResources()), toolkit.createDisplay(37, 0,
                toolkit.getResources()));
        expanded = isExpanded;
        setChecked(expanded);
    }

    @Override
    protected final void prepareLayout() {
        super.prepareLayout();
    }

    @Override
    public final void invalidateAll() {
        // Only the model is reset; with no model this does nothing.
        Model model = getModel();
        if (null != model)
            model.reset();
    }

    @Override
    public final boolean isChecked() {
        return expanded;
    }

    @Override
    public final void paintNode(Graphics g, boolean plain, boolean isSelected,
                          int width) {
        parseTextLines();
        super.paintNode(g, plain, isSelected, width);
    }

    @Override
    public final void setChecked(boolean checked) {
        expanded = checked;
        // Checked uses display 37 for both node images, and unchecked uses display 38 for both.
        super.setNodeImages(
                checked ? resourceLoader.createDisplay(37, 0,
                        resourceLoader.getResources()) : resourceLoader.createDisplay(
                        38, 0, resourceLoader.getResources()),
                checked ? resourceLoader.createDisplay(37, 0,
                        resourceLoader.getResources()) : resourceLoader.createDisplay(
                        38, 0, resourceLoader.getResources()));
        invalidateAll();
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        boolean result = false;
        // Only an event of type 2 with count -2 toggles the state and is consumed. Every other
        // event goes to the inherited dispatchEvent.
        if (event.getType() == 2
                && event.getCount() == -2) {
            setChecked(!expanded);
            result = true;
        } else
            result = super.dispatchEvent(event);
        return result;
    }

    @Override
    protected final void parseTextLines() {
        // Cleared first, so text that fits on one line without markup paints with lines left null.
        lines = null;
        if (text != null && text.length() != 0) {
            if (hasMarkup(text)) {
                lines = TextPageLoader.wrapText(text, -1, getBorder(),
                        getBorder());
                // Lines are removed from the end down to index 3. For example, five wrapped lines
                // lose indices 4 and 3, and three remain.
                if (lines != null && lines.size() > 3)
                    for (int i = lines.size() - 1; i >= 3; --i)
                        lines.removeElementAt(i);
            } else if (getBorder().stringWidth(text) > ScreenHelper.getInstance().getScreenWidth()
                    - paddingLeft - paddingRight
                    - (getIconForState(true) == null ? 0 : getIconForState(true).getWidth())) {
                // The wrap width is the screen width minus both paddings and the checked-state
                // icon's width, if there is one. For example, a screen of 480, paddings of 10 and
                // 10 and an icon of 40 give 420.
                lines = TextPageLoader.wrapText(
                        text,
                        ScreenHelper.getInstance().getScreenWidth()
                                - paddingLeft - paddingRight
                                - (getIconForState(true) == null ? 0 : getIconForState(true).getWidth()),
                        getBorder(), getBorder());
                // The same three-line cap as for marked-up text.
                if (lines != null && lines.size() > 3)
                    for (int i = lines.size() - 1; i >= 3; --i)
                        lines.removeElementAt(i);
            }
        } else {
            // Null or empty text becomes a single space, with no lines.
            text = " ";
        }
    }
}
