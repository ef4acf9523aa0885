/*
 * Lays out a row of FormRowView cells side by side in a HorizontalBoxView, which getViewWrapper
 * creates lazily. setRows binds each non-null cell's layout and makes the cell listen to this
 * table. It then turns the cell's StyleSpec left and top into LinearLayout width, height and
 * weight before adding the cell's primary view. setListener, setLocationAt and revalidate fan out
 * to every non-null cell. revalidate afterwards drops the cells, the box view and both panels.
 * setRows adds views through the table field directly, so getViewWrapper must have run before it.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvovel.ui.uilite.StyleSpec;
import com.fenvovel.ui.uilite.TableSource;

/**
 * The android representation of a form table view. It is actually a LinearLayout
 * consists of several columns.
 */
public final class FormTableView extends
        com.fenvovel.framework.uilite.android.ComponentContainer implements
        TableSource {
    public boolean fixedWidth;
    /**
     * Created on the first getViewWrapper call and set to null by revalidate, so the next
     * getViewWrapper call builds a fresh box view.
     */
    private com.fenvovel.ui.uilite.android.inner.HorizontalBoxView table;
    public com.fenvovel.framework.ui.Display2 firstPanel;
    public com.fenvovel.framework.ui.Display2 secondPanel;
    /**
     * Set by setRows. Entries may be null, and every loop over the array skips them.
     */
    private com.fenvovel.framework.uilite.Container[] cells;

    public FormTableView(boolean fixedWidth, Context context,
            com.fenvovel.framework.uilite.Toolkit resourceProvider) {
        this(fixedWidth, null, null, context, resourceProvider);
    }

    public FormTableView(boolean fixedWidth,
            com.fenvovel.framework.ui.Display2 firstPanel,
            com.fenvovel.framework.ui.Display2 secondPanel,
            Context context,
            com.fenvovel.framework.uilite.Toolkit resourceProvider) {
        super(-4000, context, resourceProvider);
        this.fixedWidth = fixedWidth;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
    }

    @Override
    public final com.fenvovel.framework.uilite.android.ViewWrapper getViewWrapper() {
        if (table == null) {
            table = new com.fenvovel.ui.uilite.android.inner.HorizontalBoxView(
                    context, this, resourceLoader);
        }
        return table;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public final void setListener(com.fenvovel.framework.uilite.Container parent) {
        // The table itself gets the listener first, and then each non-null cell. This replaces the
        // table as listener that setRows gave to the cells.
        super.setListener(parent);
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null)
                    cells[i].setListener(parent);
            }
        }
    }

    /**
     * Sets the cells of this row.
     * 
     * @param rowCells
     *            the cells
     */
    @Override
    public final void setRows(com.fenvovel.framework.uilite.Container[] rowCells) {
        cells = rowCells;
        // The array is stored before the check, so a null argument leaves cells null as well as
        // throwing.
        if (cells == null)
            throw new IllegalArgumentException(
                    "The row' cell length is not equal to columnsNum.");

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null)
                continue;
            // Each cell reports to this table until a later setListener call hands it the outer
            // parent.
            cells[i].setListener(this);

            // Every non-null cell must be a FormRowView; any other Container makes this cast throw
            // ClassCastException.
            StyleSpec spec = ((FormRowView) cells[i]).config;
            cells[i].setVisible(true);
            if (cells[i] instanceof com.fenvovel.framework.uilite.Container)
                ((com.fenvovel.framework.uilite.android.ComponentLayout) cells[i]
                        .getLayoutManager()).bindTo(cells[i]);
            // The cell's layout manager must be a ComponentLayout. Binding it to the cell comes
            // before taking the primary view that is added to the row.
            View view = ((com.fenvovel.framework.uilite.android.AndroidComponent) cells[i])
                    .getViewWrapper().getPrimaryView();
            int w = LinearLayout.LayoutParams.FILL_PARENT;
            int h = LinearLayout.LayoutParams.FILL_PARENT;

            int weight = 0;
            // Width comes from spec.left. MAX_VALUE gives wrap content with weight 1, so the cell
            // takes the leftover space. MAX_VALUE - 1 gives wrap content with no weight. A
            // positive value is used as pixels. Zero or a negative value fills the parent.
            int type = spec.left;
            if (type == Integer.MAX_VALUE) {
                weight = 1;
                w = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else if (type == Integer.MAX_VALUE - 1) {
                weight = 0;
                w = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else if (type > 0) {
                weight = 0;
                w = type;
            } else {
                weight = 0;
                w = LinearLayout.LayoutParams.FILL_PARENT;
            }

            // Height comes from spec.top. MAX_VALUE fills the parent, a positive value is used as
            // pixels, and MAX_VALUE - 1, zero or a negative value wrap the content. For example,
            // left 120 and top 0 give width 120, height WRAP_CONTENT and weight 0.
            type = spec.top;
            if (type == Integer.MAX_VALUE) {
                h = LinearLayout.LayoutParams.FILL_PARENT;
            } else if (type == Integer.MAX_VALUE - 1) {
                h = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else if (type > 0) {
                h = type;
            } else {
                h = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(w, h, weight));
            // Views are appended in array order, so the cell at index 0 ends up leftmost in the
            // horizontal box.
            table.addView(view);
        }

    }

    @Override
    public final void revalidate() {

        // Each cell is revalidated through its own override. For a FormRowView this also
        // revalidates its wrapped component once.
        super.revalidate();
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null)
                    ((com.fenvovel.framework.uilite.android.ComponentContainer) cells[i])
                            .revalidate();
            }
            // After this, setListener and setLocationAt reach only the table itself, and setRows
            // must be called again to show cells.
            cells = null;
        }
        table = null;
        firstPanel = null;
        secondPanel = null;
    }

    @Override
    public final void setLocationAt(int parentX, int parentY) {
        // Every cell receives the same parent coordinates as the table itself.
        super.setLocationAt(parentX, parentY);
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null)
                    cells[i].setLocationAt(parentX, parentY);
            }
        }
    }

}
