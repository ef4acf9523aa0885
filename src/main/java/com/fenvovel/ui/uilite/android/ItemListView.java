/*
 * List row component that draws a background, an optional callout image, icon items and text
 * labels itself, inside a FocusableActionView. Rows and labels are added through addRow,
 * addNamedRow and addColumn; named rows map to command strings that handleTouch picks by
 * hit-testing and handleEvent later hands on as an event payload. Labels of type 4 that are wider
 * than their space get a LayoutSpec scroll state that expand advances on each call and paintNode
 * reads as a horizontal offset. revalidate drops the collections and view.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.impl.rim.RimComponent;
import com.fenvovel.ui.uilite.ItemIndexer;
import com.fenvovel.ui.uilite.LayoutSpec;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.android.inner.FocusableActionView;
import com.fenvovel.ui.uilite.text.RichText;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemListView extends AndroidComponent implements ListFrame {
    private Tree container;
    /**
     * Icon items, each an ImageHolder that is also cast to AndroidComponent for hit-testing.
     */
    private Vector items;
    private Vector labels;
    /**
     * Per-label scroll state, keyed by the TextComponent, created on first paint of an overflowing
     * type 4 label.
     */
    private Hashtable scrollStates;
    private FocusableActionView view;
    private String title;
    /**
     * Set by handleTouch and consumed once by handleEvent.
     */
    private String tappedCommand;
    private Hashtable commands;
    private Display2 leftImage;
    private Display2 rightImage;

    /**
     * Starts at -2 so the first paint always rewraps every label.
     */
    private int lastStamp = -2;

    public ItemListView(int id, Hashtable hashtable, Context context, Toolkit toolkit) {

        super(id, null, context, toolkit);

        items = new Vector();
        labels = new Vector();
        scrollStates = new Hashtable();
        commands = new Hashtable();

        setPadding(0, 10, 0, 0);

        // container is still null here; attachTree supplies it later through view.handler.
        view = new FocusableActionView(context, this, toolkit, container);
    }

    // state controller for scrolling text
    @Override
    public final void expand() {
        // Each state waits while defaultSize is below heightMode, then moves weight by gravityMode
        // in one direction until a limit, flips fillParent, resets the wait and moves back.
        if (scrollStates.size() > 0) {
            boolean changed = false;
            for (Enumeration enumeration = scrollStates.elements(); enumeration.hasMoreElements(); ) {
                LayoutSpec layoutSpec = (LayoutSpec) enumeration.nextElement();

                if (layoutSpec.defaultSize >= layoutSpec.heightMode) {
                    if (!layoutSpec.fillParent) {
                        // Forward movement continues while height + widthMode exceeds width +
                        // weight. E.g. height 100, widthMode 0, width 60, step 5: weight runs 0, 5
                        // … 40, then flips.
                        if (layoutSpec.height + layoutSpec.widthMode > layoutSpec.width + layoutSpec.weight) {
                            layoutSpec.weight += layoutSpec.gravityMode;
                        }
                        else {
                            layoutSpec.fillParent = true;
                            layoutSpec.defaultSize = 0;
                        }
                    }
                    else {
                        // Backward movement continues while weight + widthMode stays above 0, then
                        // flips back.
                        if (layoutSpec.weight + layoutSpec.widthMode > 0) {
                            layoutSpec.weight -= layoutSpec.gravityMode;
                        }
                        else {
                            layoutSpec.fillParent = false;
                            layoutSpec.defaultSize = 0;
                        }
                    }

                    // Any state past its wait counts as a change, even one that only flipped.
                    changed = true;

                } else {
                    // wait to scroll
                    layoutSpec.defaultSize++;
                    // A waiting state counts as changed only when its counter reaches exactly 0.
                    changed |= (layoutSpec.defaultSize == 0);
                }
            }

            // repaint if any element has scrolled
            if (changed) {
                invalidateAll();
            }
        }
    }

    @Override
    public final boolean isLeaf() {
        return super.isVisible();
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return view;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    /**
     * The first opaque item whose box holds the point wins; an item without a command sets
     * tappedCommand to null, and a miss leaves it unchanged.
     */
    public final void handleTouch(MotionEvent keyEvent) {
        int x = (int) keyEvent.getX();
        int y = (int) keyEvent.getY();
        for (int i = 0; i < items.size(); i++) {
            AndroidComponent component = (AndroidComponent) items.elementAt(i);

            if(component.isOpaque()) {
                // getOrientation and getMode give the top-left corner and getHeight and getWidth
                // the horizontal and vertical extents, edges inclusive.
                int left = component.getOrientation();
                int right = left + component.getHeight();
                int top = component.getMode();
                int bottom = top + component.getWidth();

                if (x >= left && x <= right && y >= top && y <= bottom) {
                    tappedCommand = (String) commands.get(component);
                    return;
                }
            }
        }
    }

    // do custom focus/scroll rendering
    @Override
    public final void paintNode(Graphics graphics, boolean selectedStub, boolean focusable, int flag) {

        // The renderer and colour are restored at the end, since labels change both.
        TextRenderer oldText = graphics.getTextRenderer();
        int oldColor = graphics.getColor();

        Display2 bgImage = getImage(focusable);
        Display2 calloutImage;

        // The focus flag picks both the background and which of the two node images serves as the
        // callout.
        if(focusable) {
            calloutImage = leftImage;
        } else {
            calloutImage = rightImage;
        }

        if(bgImage != null) {
            graphics.drawImage(bgImage, 0, 0, 0);
        }

        if(calloutImage != null) {
            // When the tree is expanded the callout moves past a numbering prefix such as "3. ",
            // measured with a lazily created default renderer.
            int x = layoutFlags;
            if(container.isExpanded()) {
                if(commandHandler == null) {
                    commandHandler = resourceLoader.createDefaultRenderer();
                }

                ItemIndexer itemIndexer = (ItemIndexer)container;
                int count = itemIndexer.dispatchEvent(this);

                x += commandHandler.stringWidth((count + 1) + ". ") + getAlignment();
            }
            // The callout is placed at half the background's height, so a background must exist
            // whenever a callout image is set.
            graphics.drawImage(calloutImage, x, bgImage.getHeight() / 2, 6);
        }

        // render icon
        for (int i = 0; i < items.size(); i++) {
            ImageHolder holder = (ImageHolder) items.elementAt(i);

            if(holder.isOpaque()) {
                int x = holder.getOrientation();

                // A negative x counts from the right screen edge, e.g. -40 on a 480-wide screen
                // gives 440.
                if (x < 0) {
                    x += ScreenHelper.getInstance().getScreenWidth();
                }

                int y = holder.getMode();

                holder.getIndex();
                holder.getId();

                Display2 image = holder.getImage();
                if(image != null) {
                    graphics.drawImage(image, x, y, 20);
                }
            }
        }

        // render text labels	
        boolean stampChanged = (lastStamp != ScreenHelper.getInstance().isLandscape());
        // A change in this value between paints forces every label to rewrap.
        lastStamp = ScreenHelper.getInstance().isLandscape();

        for (int j = 0; j < labels.size(); j++) {
            TextComponent label = (TextComponent) labels.elementAt(j);

            if(label.isOpaque()) {
                AndroidComponent androidComponent = (AndroidComponent) label;

                TextRenderer defaultRenderer = label.getBorder();
                // A second renderer at size 9, matched to the default renderer's ascent, is passed
                // alongside it for measuring and drawing.
                TextRenderer boldRenderer = resourceLoader.createRendererSized(9, defaultRenderer.getAscent());

                // Use preferred color for the whole component
                graphics.setColor(label.getPreferredWidth(focusable));

                int x = label.getOrientation();

                if (x < 0) {
                    x += ScreenHelper.getInstance().getScreenWidth();
                }

                // Labels shift right by the callout width so they don't overlap it.
                if (calloutImage != null) {
                    x += calloutImage.getWidth();
                }

                int y = label.getMode();
                int lineX = x;
                int w = label.getHeight() - getHeight2() /* axillary padding*/;
                // The width is clamped to what fits on screen, e.g. screen 480, x 400, padding 10
                // gives at most 70.
                int maxWidth = ScreenHelper.getInstance().getScreenWidth() - x - getHeight2();
                w = (w > maxWidth) ? maxWidth : w;
                int h = label.getWidth();
                int alignment = label.getColor();
                int type = label.getLength();
                String text = label.getLabel();

                // type 8 wraps the text into several lines
                if (androidComponent.getUserData() == null || stampChanged) {
                    // Wrapped lines are cached on the label with setTag and read back through
                    // getUserData, so rewrapping only happens on first paint or a landscape
                    // change.
                    Vector lines = TextPageLoader.wrapText(text,
                            (type == 8) ? (w - getPaddingLeft() - getHeight2()) : -1,
                            defaultRenderer, null);
                    androidComponent.setTag(lines);
                }

                Vector lines = (Vector) androidComponent.getUserData();

                // clip text to the label bounds
                graphics.clipRect(x, y, w, h);

                // Alignment is computed from the first line; multi-line type 8 labels redo it per
                // line below.
                if (lines != null && !lines.isEmpty()) {
                    RichText firstLine = (RichText) lines.elementAt(0);

                    // horizontal: 1 centers, 8 aligns right
                    if ((alignment & 1) != 0) {
                        x = x + (w - firstLine.measureWidth(defaultRenderer, boldRenderer)) / 2;
                    }
                    else if ((alignment & 8) != 0) {
                        x = x + (w - firstLine.measureWidth(defaultRenderer, boldRenderer));
                    }

                    // vertical: 2 centers, 0x20 aligns bottom
                    if ((alignment & 2) != 0) {
                        y = y + (h - defaultRenderer.getDescent()) / 2;
                    }
                    else if ((alignment & 0x20) != 0) {
                        y = y + (h - defaultRenderer.getDescent());
                    }

                    // Type 2, and type 4 while unfocused, draw clipped to the label width.
                    if (type == 2
                            || (type == 4 && !focusable)) {
                        firstLine.drawText(graphics, x, y, defaultRenderer, boldRenderer, w, resourceLoader);

                    } else if (type == 4) {
                        // Only the default renderer measures here, and a label that fits draws
                        // unscrolled.
                        int labelLength = defaultRenderer.stringWidth(text);
                        if (labelLength > w)
                        {
                            // The state is kept across paints so expand can advance it; paint
                            // subtracts its weight as the scroll offset.
                            LayoutSpec layoutSpecs = (LayoutSpec) scrollStates.get(label);
                            if (layoutSpecs == null) {
                                layoutSpecs = new LayoutSpec(w, labelLength);
                                scrollStates.put(label, layoutSpecs);
                            }
                            firstLine.drawText(graphics, x - layoutSpecs.weight, y, defaultRenderer, boldRenderer, -1,
                                    resourceLoader);
                        }
                        else {
                            firstLine.drawText(graphics, x, y, defaultRenderer, boldRenderer, -1, resourceLoader);
                        }

                    } else if (type == 8) {
                        if (lines.size() == 1) {
                            firstLine.drawText(graphics, x, y, defaultRenderer, boldRenderer, w, resourceLoader);
                        }
                        else {
                            // multiple lines
                            y = label.getMode();
                            // Vertical alignment is dropped for several lines: they start at the
                            // label's top and step by the renderer's descent plus the label's gap.
                            for (int i = 0; i < lines.size(); i++) {
                                x = lineX;
                                RichText body = (RichText) lines.elementAt(i);
                                if ((alignment & 1) != 0) {
                                    x = x + (w - body.measureWidth(defaultRenderer, boldRenderer)) / 2;
                                }
                                else if ((alignment & 8) != 0) {
                                    x = x + (w - body.measureWidth(defaultRenderer, boldRenderer));
                                }
                                body.drawText(graphics, x, y, defaultRenderer, boldRenderer, w, resourceLoader);
                                y += defaultRenderer.getDescent() + label.getAlignment();
                            }
                        }
                    } else {

                        firstLine.drawText(graphics, x, y, defaultRenderer, boldRenderer, -1, resourceLoader);
                    }
                }
                // Each label sets its own clip, so it is reset before the next one.
                graphics.resetClip();
            }
        }

        graphics.setFont(oldText);
        graphics.setColor(oldColor);
    }

    @Override
    public final void addRow(ImageHolder indexer) {
        items.addElement(indexer);
    }

    @Override
    public final void addNamedRow(ImageHolder indexer, String command) {
        addRow(indexer);
        // Blank or whitespace-only commands are not mapped, so tapping that row clears
        // tappedCommand.
        if (command != null && command.trim().length() > 0) {
            commands.put(indexer, command);
        }
    }

    @Override
    public final void addColumn(TextComponent label) {
        labels.addElement(label);
        // Labels join into the title with spaces, e.g. "A" then "B" gives "A B".
        if (title != null) {
            title += " " + label.getLabel();
        }
        else {
            title = label.getLabel();
        }
    }

    @Override
    public final void attachTree(Tree container) {
        this.container = container;
        // The inner view receives the same tree as its handler.
        view.handler = container;
    }

    @Override
    public final boolean handleEvent(InputEvent inputEvent) {
        // dispatch command to underlying indexer
        if (inputEvent.getType() == 2) {
            // Only type 2 events with count -2 carry the tapped command, and it is cleared so it
            // is attached once.
            if (inputEvent.getCount() == -2) {
                if (tappedCommand != null) {
                    inputEvent.setPayload(tappedCommand);
                    tappedCommand = null;
                }
            }
        }
        return super.handleEvent(inputEvent);
    }

    /**
     * Always disables the component, whatever the flag.
     */
    @Override
    public final void setSelected(boolean selected) {
        super.setViewEnabled(false);
    }

    @Override
    public void revalidate() {
        super.revalidate();

        // The commands table is left as it is.
        view = null;

        container = null;

        items.removeAllElements();
        items = null;

        labels.removeAllElements();
        labels = null;

        scrollStates.clear();
        scrollStates = null;
    }

    @Override
    public void setNodeImages(Display2 leftImage, Display2 rightImage) {
        this.leftImage = leftImage;
        this.rightImage = rightImage;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View v) {
        Model m = getModel();
        // Forwards the menu id as an event of type 1 that names this row, then takes focus off the
        // view.
        InputEvent e = resourceLoader.createEvent(1, item.getItemId(), 0, m);
        e.setExtra(this);
        m.getListener().accept(e);
        v.setFocusableInTouchMode(false);
        v.clearFocus();
        return true;
    }

    @Override
    public String getLabel() {
        return title;
    }

    public Vector getLabels() {
        return labels;
    }

    public int getRimIndex() {
        // Containers that are not RimComponent report index 0.
        return (container instanceof RimComponent) ? ((RimComponent)container).getRimIndex() : 0;
    }

    @Override
    public void layout() {
        // Does nothing once revalidate has dropped the view.
        if(view != null) {
            View v = view;
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            // Asks the parents to scroll the view's visible part onto the screen immediately.
            v.requestRectangleOnScreen(r, true);
        }
    }
}
