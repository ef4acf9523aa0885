package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.ui.uilite.ContainerPage;

/**
 * Container laid out by a ContainerPage that exposes its children as tree nodes. Node count is
 * the focused child's index, as in SelectableListView; depth reports the child count.
 */
public final class PagedList extends ComponentContainer implements Tree {

    private int pageSize;

    private boolean wrapAround = false;

    /**
     * @param id
     * @param pageSize
     *            items per page; a negative value means 10
     * @param wrapAround
     * @param context
     * @param toolkit
     */
    public PagedList(int id, int pageSize, boolean wrapAround, Context context,
            Toolkit toolkit) {
        super(id, context, toolkit);
        ContainerPage page = new ContainerPage(context, toolkit);
        setLayoutManager(page);

        this.wrapAround = wrapAround;
        this.pageSize = pageSize;
        // A negative page size becomes 10; zero is kept as given.
        if (this.pageSize < 0) {
            this.pageSize = 10;
        }
    }

    @Override
    public final int getNodeCount() {
        return children.indexOf(getFocused());
    }

    @Override
    public final TreeNode getNode(int index) {
        // Every child must implement TreeNode, including those added through add rather than
        // addNode, or this cast fails.
        return (TreeNode) children.get(index);
    }

    @Override
    public final void setStyle(MetricsProvider p1) {}

    @Override
    public final void addNode(TreeNode child) {
        setBorderStyle((Component) child);

    }

    @Override
    public final boolean isExpanded() {
        // The wrap-around flag is what this reports as expanded.
        return wrapAround;
    }

    @Override
    public final int getDepth() {
        return countChildren();
    }

    @Override
    public final void revalidate() {
        super.revalidate();
    }

    /**
     * Lays the children out again; the flag is not used.
     */
    @Override
    public final void rebuildAdapter(boolean rebuild) {
        relayout();
    }

    @Override
    public final MetricsProvider getRootStyle() {
        return null;
    }

    @Override
    public final boolean isNodeSelected(int y) {
        // The argument is used as a child index. The result is always true.
        super.moveChild(y);
        return true;
    }

}
