/*
 * A base dialog that shows itself through UiThreadDispatcher, paints a bitmap background and sizes
 * its window from its preferred size and the LOCK_A and LOCK_B styles. showDialog sets
 * showRequested and posts a DisplayCallback. Event type 55 posts a ShowCallback, which calls
 * reshowDialog under the dialog's lock. Touches outside the window do not cancel it, and
 * checkItems runs before both dismissal and cancellation.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.android.drawable.BitmapDrawable;
import com.fenvovel.ui.uilite.Checkable;
import com.fenvovel.ui.uilite.ImageIds;
import com.fenvovel.ui.uilite.UiDialog;

import java.util.Hashtable;
import java.util.Vector;

public class ListDialog extends UiDialog implements Focusable {

    /**
     * Every element must be Checkable, because checkItems casts each one.
     */
    private Vector pendingItems = new Vector();

    public ListDialog(int commandHandle, Context context, Toolkit defaultFactory) {
        this(commandHandle, null, context, defaultFactory);
    }

    private ListDialog(int commandHandler, Hashtable properties, Context context,
            Toolkit defaultFactory) {
        super(commandHandler, null, context, defaultFactory);
    }

    private void checkItems() {
        for (int i = 0; i < this.pendingItems.size(); i++) {
            if (((Checkable) pendingItems.get(i)).isChecked()) {
                pendingItems.get(i);
            }
        }
    }

    @Override
    public void createDialog() {
        super.createDialog();
        if (dialog != null) {
            // Checked for null because the superclass may leave the dialog unset; touches outside
            // the window then leave it open.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public final void showDialog() {
        // Set before posting, because reshowDialog calls show() only while this flag is true.
        showRequested = true;
        UiThreadDispatcher dispatch = UiThreadDispatcher.getInstance();
        // The real display happens later, when the dispatcher runs the DisplayCallback.
        dispatch.postAction(new DisplayCallback(this));
    }

    @Override
    protected void onPrepare() {
        if (dialog != null) {
            // The window background is the registry image for DIALOG_BACKGROUND; ButtonDialog
            // replaces it with a transparent one.
            Display2 icon = ComponentRegistry
                    .getInstance().getComponent(
                            ImageIds.DIALOG_BACKGROUND);

            dialog.getWindow().setBackgroundDrawable(
                    new BitmapDrawable(icon));
        }
    }

    // Integer.MAX_VALUE - 1 maps to WRAP_CONTENT, Integer.MAX_VALUE to MATCH_PARENT.
    @Override
    protected void applyLayout() {
        if (dialog == null) {
            return;
        }
        // Defaults used when no sentinel, style or positive size applies: full width and wrapped
        // height.
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        IntKey key = null;
        PropertyBag bag = null;

        // As in AndroidComponent, getHeight() holds the preferred width and getWidth() the height.
        if (getHeight() == Integer.MAX_VALUE - 1) {
            width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (getHeight() == Integer.MAX_VALUE) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (getStyle(com.fenvovel.framework.uilite.Component.LOCK_A) != null) {
            key = getStyle(com.fenvovel.framework.uilite.Component.LOCK_A);
            bag = key.handler.getProperties(key);
            if (bag != null) {
                width = (Integer) bag
                        .get(com.fenvovel.framework.uilite.Component.LOCK_A);
            } else {
                if (getHeight() > 0) {
                    width = getHeight();
                } else {
                    width = WindowManager.LayoutParams.MATCH_PARENT;
                }
            }
        } else {
            if (getHeight() > 0) {
                width = getHeight();
            } else {
                width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }

        // Height follows the same order with getWidth() and LOCK_B, but falls back to
        // WRAP_CONTENT, e.g. getWidth() -5 with no style gives WRAP_CONTENT.
        if (getWidth() == Integer.MAX_VALUE - 1) {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (getWidth() == Integer.MAX_VALUE) {
            height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (getStyle(com.fenvovel.framework.uilite.Component.LOCK_B) != null) {
            key = getStyle(com.fenvovel.framework.uilite.Component.LOCK_B);
            bag = key.handler.getProperties(key);
            if (bag != null) {

                height = (Integer) bag
                        .get(com.fenvovel.framework.uilite.Component.LOCK_B);
            } else {
                if (getWidth() > 0) {
                    height = getWidth();
                } else {
                    height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }

        } else {
            if (getWidth() > 0) {
                height = getWidth();
            } else {
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        // Reached only with a dialog, since a null dialog returns at the top.
        dialog.getWindow().setLayout(width, height);
    }

    // event type 55 shows the dialog again on the UI thread
    @Override
    public boolean handleEvent(InputEvent event) {
        // Type 55 is consumed here and never reaches UiDialog; the reshow itself runs later
        // through ShowCallback.
        if (event.getType() == 55) {
            UiThreadDispatcher dispatch = UiThreadDispatcher.getInstance();
            dispatch.postAction(new ShowCallback(this));

            return true;
        }
        return super.handleEvent(event);
    }

    @Override
    public final void dismissDialog() {
        // checkItems runs before the superclass tears the dialog down, as it does in onCancel.
        checkItems();
        super.dismissDialog();
    }

    /**
     * Runs from ShowCallback under the lock. It dereferences dialog, so the dialog must already
     * exist. show() is skipped when the window is already showing or no show was requested.
     */
    protected final void reshowDialog() {
        setVisible(true);
        attachView();
        if (showRequested && !dialog.isShowing()) {
            dialog.show();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling goes through the same checkItems step as dismissDialog before the superclass
        // handles it.
        checkItems();
        super.onCancel(dialog);
    }
}
