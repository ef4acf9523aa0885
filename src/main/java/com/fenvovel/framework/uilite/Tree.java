package com.fenvovel.framework.uilite;

import com.fenvovel.framework.uilite.lnf.MetricsProvider;

public interface Tree extends Component
{

	int getNodeCount();

	TreeNode getNode(int i);

	/**
	 * Overloads Component.setStyle(int) with a MetricsProvider argument.
	 */
	void setStyle(MetricsProvider styleFn);

	void addNode(TreeNode node);

	MetricsProvider getRootStyle();

	boolean isExpanded();

	boolean isNodeSelected(int id);

	int getDepth();

	void rebuildAdapter(boolean rebuild);

	/**
	 * The screens add nodes as add; it is addNode.
	 */
	default void add(TreeNode node) {
		addNode(node);
	}

	default int getCount() {
		return getNodeCount();
	}

	/** The number of rows (getDepth in every list: SelectableListView, PagedList, ListWidget). */
	default int getItemCount() {
		return getDepth();
	}

	default TreeNode getItem(int index) {
		return getNode(index);
	}

	default void addItem(TreeNode node) {
		addNode(node);
	}

	default void setMetrics(MetricsProvider metrics) {
		setStyle(metrics);
	}

	/**
	 * The flow that gets the tree's events (the component's event handler, setPainter).
	 */
	default void setCommandListener(com.fenvovel.framework.ui.EventFilter listener) {
		setPainter(listener);
	}

	default void setSelectionListener(com.fenvovel.framework.ui.EventFilter listener) {
		setPainter(listener);
	}
	/**
	 * The list views report their selected row as getNodeCount (the focused index that
	 * isNodeSelected moves).
	 */
	default int getSelectedIndex() {
		return getNodeCount();
	}
}
