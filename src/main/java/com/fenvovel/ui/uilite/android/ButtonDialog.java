/*
 * A full-screen dialog with a transparent window that stacks a text block, a row of six images and
 * any labelled items added through setNamedItem, with spacer widgets between them. The constructor
 * stores the title and toolkit, and createDialog builds the children once, when the dialog has
 * none yet. Text setters and setNamedItem therefore take effect only if called before
 * createDialog. handleEvent consumes event type 52 and repaints the image row. It turns key code
 * -7 into an event of type 1 for the item set by setItem, and removes the dialog from its model
 * first.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Vector;

public final class ButtonDialog extends ListDialog implements
        DialogInterface.OnClickListener, SelectableItem {
    /**
     * Titled widgets made by setNamedItem. They are added to the dialog only in createDialog,
     * after the image row and in insertion order.
     */
    private Vector items;
    /**
     * Set by setItem; handleEvent uses its getWidth() value as the command to send, and a null
     * target or a value of -1 means there is none.
     */
    private UiComponent selectionTarget;
    private String title = "";
    private String message = "";
    private String subtitle = "";
    private Component buttons;
    private Toolkit factory;

    /**
     * 
     * @param id
     * @param description
     *            Text content
     * @param filter
     *            event filter for the image buttons
     * @param context
     * @param defaultFactory
     */
    public ButtonDialog(int id, String description, EventFilter filter,
            Context context, Toolkit defaultFactory) {
        super(id, context, defaultFactory);
        title = description;
        factory = defaultFactory;
        items = new Vector();
        setPainter(filter);
        LookAndFeel lnf = ((LnfFactory) defaultFactory.getLnfFactory())
                .createButtonLnf(defaultFactory);
        setLookAndFeel(lnf);
    }

    // The content is built only while the dialog has no children yet.
    @Override
    public final void createDialog() {
        // Guard that makes repeated calls add nothing: the first spacer added below makes the
        // child count positive.
        if (getChildCount() <= 0) {
            super.createDialog();
            setPadding(5, 5, 10, 10);
            setAlignment(8);
            setIndex(3);
            UiFactory uiFactory = (UiFactory) factory;
            Component spacer = uiFactory.createSimpleWidget(0);
            spacer.setWidth(getWidth());
            spacer.setHeight(8);
            add(spacer);

            // The text block exists only when the title or the message is non-empty. The message
            // comes first and the title goes on the next line, e.g. message "Saved" with title
            // "Done" gives "Saved\nDone", and a null message with title "Done" gives "Done".
            if ((title != null && title.length() != 0)
                    || (message != null && message.length() != 0)) {
                String name = (message == null) ? "" : message;
                if (title != null && title.length() > 0) {
                    if (name.length() > 0) {
                        name += "\n";
                    }
                    name += title;
                }

                ValueEditor editor = uiFactory.createStringWidget(-1,
                        name);

                editor.setAlignment((byte) 1);
                editor.setFont(factory.createRenderer(4));
                editor.setPreferredSize(-1, -1);
                add(editor);

            }

            spacer = uiFactory.createSimpleWidget(0);
            spacer.setWidth(getWidth());
            spacer.setHeight(7);
            add(spacer);

            // Six images with ids 21 to 26, one per post-increment, in that order.
            int imageId = 21;
            Display2 images[] = { factory.createDisplay(imageId++, 0,
                    factory.getResources()),
                    factory.createDisplay(imageId++, 0, factory.getResources()),
                    factory.createDisplay(imageId++, 0, factory.getResources()),
                    factory.createDisplay(imageId++, 0, factory.getResources()),
                    factory.createDisplay(imageId++, 0, factory.getResources()),
                    factory.createDisplay(imageId++, 0, factory.getResources()) };

            // The image row shares the dialog's id, and it replaces any component set earlier
            // through setButtons.
            buttons = uiFactory.createIconsWidget(id, images);
            // The button row takes the first image's size (setHeight sets the width, setWidth the
            // height, as in ChoiceDialog's row of these images).
            buttons.setHeight(images[0].getWidth());
            buttons.setWidth(images[0].getHeight());
            buttons.setIndex(1);
            add(buttons);
            // Items from setNamedItem go below the image row, followed by the last spacer.
            for (int i = 0; i < items.size(); i++) {
                add((Component) items.elementAt(i));
            }

            spacer = uiFactory.createSimpleWidget(0);
            spacer.setWidth(getWidth());
            spacer.setHeight(40);
            add(spacer);
        }
    }

    @Override
    protected final void onPrepare() {
        // Overrides ListDialog's bitmap background with a fully transparent colour, so only the
        // children show.
        if (dialog != null) {
            ColorDrawable b = new ColorDrawable();

            b.setAlpha(0);
            dialog.getWindow().setBackgroundDrawable(b);
        }
    }

    @Override
    protected final void applyLayout() {
        if (dialog != null) {
            // -1 is MATCH_PARENT for both window dimensions, so the preferred sizes and LOCK
            // styles used by ListDialog.applyLayout are not consulted here.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public final int getSelectedIndex() {
        // Always reports index 0; setSelectedIndex below ignores its argument.
        return 0;
    }

    @Override
    public final Focusable getFocusable() {
        return this;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}

    @Override
    public final void setDescription(String newDescription) {
        // Stored as the title; it shows only if set before createDialog builds the text block.
        title = newDescription;
    }

    @Override
    public final void setTooltip(String text) {
        subtitle = text;
    }

    @Override
    public final void setSelectedIndex(int index) {}

    @Override
    public final void setName(String newName) {
        // Stored as the message, which is placed above the title in the text block.
        message = newName;
    }

    @Override
    public final void setButtons(Component label) {
        // Also the row that the type-52 repaint in handleEvent invalidates, until createDialog
        // replaces it.
        buttons = label;
    }

    @Override
    public final void setItem(UiComponent item) {
        selectionTarget = item;
    }

    @Override
    public final void setNamedItem(String label, UiComponent command) {
        UiFactory widgetFactory = (UiFactory) factory;
        // Wraps the command in a titled widget sized from command.getWidth(). It uses font
        // renderer 7, padding and a spaced look-and-feel.
        BoundedItem widget = widgetFactory
                .createTitledWidget(command.getWidth(), label);
        widget.setItemAt(command, command.getY());
        widget.setFont(factory.createRenderer(7));
        widget.setPadding(4, 4, 2, 2);
        widget.setPreferredSize(-1, -1);
        LookAndFeel lnf = ((LnfFactory) widgetFactory.getLnfFactory())
                .createSpacedLnf(-1, widgetFactory);
        widget.setLookAndFeel(lnf);

        items.addElement(widget);
        // Besides queueing the widget, the command itself is registered on the dialog at its own y
        // position.
        setItemAt(command, command.getY());
    }

    // Key code -7 on event types 8 and 2 is turned into an event for the
    // selected command; without a usable command the event is consumed.
    @Override
    public final boolean handleEvent(InputEvent event) {
        if (event.getType() == 52) {
            // Event type 52 (a timer tick, on the scheduler thread) repaints the button row's
            // frames and is consumed; the dialog stays until its flow removes it or Cancel.
            if (buttons != null) {
                buttons.invalidateAll();
            }
            return true;
        }
        if ((event.getType() == 8 || event.getType() == 2)
                && event.getCount() == -7) {
            // Without a usable command the key event is swallowed, so super.handleEvent never sees
            // it.
            if (selectionTarget == null || selectionTarget.getWidth() == -1) {
                return true;
            }
            // The dialog leaves its model before the replacement event is built for that same
            // model.
            getModel().removeView(this);
            // The target's getWidth() value is passed in both value slots, e.g. a target value of
            // 3 gives createEvent(1, 3, 3, model), and that event goes on to
            // ListDialog.handleEvent.
            event = factory.createEvent(1, selectionTarget.getWidth(),
                    selectionTarget.getWidth(), getModel());
        }
        return super.handleEvent(event);
    }

}
