/*
 * Frames a SearchBox in a container that has an edit-text background and a spinner icon beside it.
 * Most setters and getters forward to the owner. The constructor registers this view as the
 * owner's child listener and list listener, and setupView makes it the owner's popup. Focus events
 * 1 and 3 set the focused flag and call owner.layout or owner.update, which switch the background
 * state through setFocusState. Spinner visibility changes are posted as ShowViewTask or
 * HideViewTask.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.ui.uilite.ItemArrayProvider;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.VectorSource;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;
import com.fenvovel.ui.uilite.android.lnf.SpinnerLnf;

import java.util.Hashtable;

public final class SearchPopupView extends ComponentContainer implements
        ChildListener, ListItemManager, ProgressBarView {
    /**
     * Reported by isEnabled and set only by focus events in onChildChanged.
     */
    private boolean focused;
    private SearchBox owner;
    /**
     * The spinner widget that ShowViewTask and HideViewTask show and hide.
     */
    ItemArrayProvider contentView;
    /**
     * Set by SearchBox while a server request is pending; while it is set, event 52 redraws the
     * spinner.
     */
    boolean showPending = false;

    /**
     * Background of the primary view. Index 3 is selected on focus and 0 otherwise.
     */
    private StateListDrawable focusDrawable;
    SpinnerLnf lookAndFeel;

    public SearchPopupView(int id, Hashtable values, Context context,
            Toolkit toolkit, SearchBox owner) {
        super(id, null, context, toolkit);

        setLocation(0xFFFFFF, 0xFFFFFF);
        setIndex(1);
        super.setLookAndFeel(new ImageLnf(toolkit));
        this.owner = owner;
        // Registering as child and list listener routes the owner's focus events to onChildChanged.
        owner.setChildListener((ChildListener) this);
        owner.list.setListener((Container) this);

        setBorderStyle(toolkit.createRenderer(1));
        getViewWrapper().getPrimaryView().setBackgroundResource(
                android.R.drawable.edit_text);
        // The cast assumes the background just set is a StateListDrawable; setFocusState, layout
        // and update depend on it.
        focusDrawable = (StateListDrawable) getViewWrapper().getPrimaryView().getBackground();

        // Also rerun after the font, the label or the maximum changes, rebuilding the spinner each
        // time.
        setupView();
    }

    private void setupView() {
        View view = owner.getViewWrapper().getPrimaryView();
        // The owner's own background and padding are removed, so this container's edit-text
        // background frames it.
        view.setBackgroundDrawable(null);
        view.setPadding(0, 0, 0, 0);
        owner.setHeight(Integer.MAX_VALUE);
        owner.setWidth(Integer.MAX_VALUE);
        setIndex(2);
        setBorderStyle((Component) owner);
        // Created without images and sized as a square of the owner's border height plus 8. For
        // example, a height of 24 gives 32 by 32.
        contentView = ((UiFactory) resourceLoader).createIconsWidget(id,
                                                                     (Display2[]) null);
        contentView.setWidth(owner.getBorder().getHeight() + 8);
        contentView.setHeight(owner.getBorder().getHeight() + 8);
        lookAndFeel = new SpinnerLnf(resourceLoader);
        contentView.setLookAndFeel(lookAndFeel);
        // The spinner starts hidden through a posted hide task.
        updateVisibility(false);
        setBorderStyle((Component) contentView);
        owner.setListener(this);
    }

    @Override
    public final String getHint() {
        return owner.getHint();
    }

    @Override
    public final void setBorder(TextRenderer border) {
        owner.setBorder(border);
    }

    @Override
    public final void appendText(String text) {
        owner.appendText(text);
    }

    @Override
    public final String getTitle() {
        return owner.getTitle();
    }

    @Override
    public final void reset() {
        owner.reset();
    }

    @Override
    public final int getSelectedSuggestionIndex() {
        return owner.getSelectedSuggestionIndex();
    }

    @Override
    public final String getInputText() {
        return owner.getInputText();
    }

    @Override
    public final void setMaxSize(int rows) {
        // Writes the owner's row count directly. SearchBox.prepareLayout later sets it back to -1.
        owner.visibleRows = rows;
    }

    @Override
    public final void onChildChanged(Component child, int event) {
        // Event 1 marks focus, shows the keyboard if the owner's view is shown (printing any
        // failure), and runs owner.layout. Event 3 clears focus and runs owner.update, which
        // cancels any suggestion request. Other events are ignored.
        switch (event) {
            case 1: {
                focused = true;
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                        "input_method");
                try {
                    View view = owner.getViewWrapper().getPrimaryView();
                    if (view.isShown())
                        inputMethodManager.showSoftInput(view, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                owner.layout();
                break;
            }
            case 3:
                focused = false;
                owner.update();
                break;
            default:
                break;
        }
    }

    @Override
    public final void setSource(VectorSource suggestions) {
        owner.setSource(suggestions);
    }

    @Override
    public final void setInputText(String text) {
        owner.setInputText(text);
    }

    @Override
    public final void addItem(String text, boolean clear) {
        owner.addItem(text, clear);
    }

    /**
     * The change is posted through UiThreadDispatcher rather than applied here, and the task reads
     * contentView when it runs.
     */
    void updateVisibility(boolean visible) {
        if (visible)
            UiThreadDispatcher.getInstance().postAction(new ShowViewTask(this));
        else
            UiThreadDispatcher.getInstance().postAction(new HideViewTask(this));
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        boolean accepted = false;
        // Event 52 is always consumed, and the spinner is redrawn only while showPending is set.
        if (event.getType() == 52) {
            if (contentView != null && showPending) {
                contentView.invalidateAll();
            }
            accepted = true;
        } else {
            accepted = super.handleEvent(event);
        }
        return accepted;
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        // The owner is revalidated once and then dropped, so a second call skips it.
        if (owner != null) {
            owner.revalidate();
            owner = null;
        }
    }

    @Override
    public final void setItemAt(UiComponent item, int index) {
        // The item is not stored when any item already at that index has the same width.
        UiComponent[] items = owner.getItems(index);
        if (items != null) {
            for (int i = 0; i < items.length; ++i)
                if (items[i].getWidth() == item.getWidth())
                    return;
        }
        owner.setItemAt(item, index);
    }

    @Override
    public final void setInputFont(TextRenderer style) {
        owner.setInputFont(style);
        validateTree();
        setupView();
    }

    @Override
    public final void setLabelText(String size) {
        owner.setHint(size);
        validateTree();
        setupView();
    }

    @Override
    public final void setIndeterminate(boolean value) {
        owner.setIndeterminate(value);
    }

    @Override
    public final void setHeight(int height) {
        super.setHeight(height);
    }

    @Override
    public final void setHint(String text) {
        owner.setHint(text);
    }

    @Override
    public final void setWidth(int width) {
        super.setWidth(width);
    }

    @Override
    public final void setOpaque(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden secondary view takes no layout space. The parent
        // then lays out its children again.
        this.visible = visible;
        if (layoutManager instanceof ComponentLayout) {
            View view = ((ComponentLayout) layoutManager).getWrapper().getSecondaryView();
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        if (parentContainer != null) {
            parentContainer.getLayoutManager().layoutChildren(parentContainer);
        }
    }

    @Override
    public final void setMax(int max) {
        owner.setMax(max);
        validateTree();
        setupView();
    }

    @Override
    public final void setMaxLength(int maxChar) {
        owner.setMaxLength(maxChar);
    }

    @Override
    public final void setDepth(int depth) {
        owner.setDepth(depth);
    }

    @Override
    public final void setCursor(int cursor) {
        owner.setCursor(cursor);
    }

    protected final void setFocusState(boolean o) {
        // Index 3 marks focus and index 0 clears it, matching layout and update.
        if (o) {
            focusDrawable.selectDrawable(3);
        } else
            focusDrawable.selectDrawable(0);
    }

    @Override
    public final boolean isEnabled() {
        return focused;
    }

    @Override
    public final void layout() {
        // Focus is requested only when both views exist, the owner's view is focusable and a root
        // view is present; otherwise pendingFocus is set for later.
        if (getViewWrapper() != null
                && getViewWrapper().getPrimaryView() != null
                && owner.getViewWrapper().getPrimaryView().isFocusable()
                && getViewWrapper().getPrimaryView().getRootView() != null) {
            focusDrawable.selectDrawable(3);
            owner.getViewWrapper().getPrimaryView().requestFocus();
        } else
            pendingFocus = true;
    }

    @Override
    public final int getCharWidth(int index) {
        return owner.getCharWidth(index);
    }

    @Override
    public final void update() {
        focusDrawable.selectDrawable(0);
        owner.update();
    }

    @Override
    public final void setFontSize(int size) {
        owner.setFontSize(size);
    }

    @Override
    public final void setFontStyle(int style) {
        owner.setFontStyle(style);
    }

    @Override
    public final void setProgress(int step) {
        // Zero or negative steps are ignored, here and in setStep.
        if (step > 0)
            owner.setProgress(step);
    }

    @Override
    public final void setStep(int step) {
        if (step > 0)
            owner.setStep(step);
    }
}
