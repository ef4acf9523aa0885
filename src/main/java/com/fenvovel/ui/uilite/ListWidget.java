/*
 * Tree backed by an Android list view. addNode only queues nodes in a Vector; rebuildAdapter
 * copies them into a new ItemAdapter and installs it, so added nodes stay invisible until then.
 * getNode and getDepth read the adapter, so they need rebuildAdapter to have run at least once.
 * getNodeCount returns the list view's selected position, and isNodeSelected moves the selection.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.Hashtable;
import java.util.Vector;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.ui.uilite.inner.ItemAdapter;
import com.fenvovel.ui.uilite.inner.ListComponent;

public final class ListWidget
  extends AndroidComponent
  implements Tree
{
  private MetricsProvider style;
  private ItemAdapter adapter;
  private boolean selectable = false;
  private Vector items = new Vector();
  private AbsListView listView;
  
  /**
   * Every public path ends in this constructor. It builds the ListComponent with header and footer
   * dividers off and zero padding.
   */
  private ListWidget(int widgetId, boolean selectable, Hashtable properties, Context appContext, Toolkit toolkit, boolean unused)
  {
    super(widgetId, properties, appContext, toolkit);
    this.selectable = selectable;
    this.listView = new ListComponent(context, this, resourceLoader);
    ((ListComponent)this.listView).setHeaderDividersEnabled(false);
    ((ListComponent)this.listView).setFooterDividersEnabled(false);
    ((ListComponent)this.listView).setPadding(0, 0, 0, 0);
    this.listView.setId(id);
  }
  
  public ListWidget(int id, boolean selectable, boolean unlimited, Context context, Toolkit toolkit)
  {
    // The unlimited flag is not passed on.
    this(id, selectable, unlimited, null, context, toolkit);
  }
  
  private ListWidget(int id, boolean selectable, boolean unlimited, Hashtable properties, Context context, Toolkit toolkit)
  {
    // The properties argument is replaced by null, and unlimited is dropped here.
    this(id, selectable, null, context, toolkit, true);
  }
  
  public final void clearItems()
  {
    // Both the pending nodes and the current adapter are emptied, so a later rebuildAdapter starts
    // with no items.
    this.items.removeAllElements();
    if (this.adapter != null) {
      this.adapter.clear();
    }
  }
  
  @Override
  public final ViewWrapper getViewWrapper()
  {
    return (ViewWrapper)this.listView;
  }
  
  @Override
  protected final ViewGroup.LayoutParams createLayoutParams()
  {
    return null;
  }
  
  @Override
  public final int getNodeCount()
  {
    // Returns the selected position, which is AbsListView.INVALID_POSITION when nothing is
    // selected.
    return this.listView.getSelectedItemPosition();
  }
  
  @Override
  public final TreeNode getNode(int index)
  {
    return (TreeNode)this.adapter.getItem(index);
  }
  
  @Override
  public final void setStyle(MetricsProvider provider)
  {
    this.style = provider;
  }
  
  @Override
  public final void addNode(TreeNode node)
  {
    // The node gets its back-reference before it is queued.
    node.attachTree(this);
    this.items.add(node);
  }
  
  @Override
  public final boolean isExpanded()
  {
    return this.selectable;
  }
  
  @Override
  public final void rebuildAdapter(boolean paramBoolean)
  {
    // Each call makes a new adapter from all queued nodes in insertion order; the boolean argument
    // is not read.
    this.adapter = new ItemAdapter(context);
    for (int i = 0; i < this.items.size(); i++) {
      this.adapter.add(this.items.get(i));
    }
    this.listView.setAdapter(this.adapter);
  }
  
  @Override
  public final int getDepth()
  {
    // Returns the adapter's item count, which can differ from the queue after addNode calls made
    // since the last rebuild.
    return this.adapter.getCount();
  }
  
  @Override
  public final MetricsProvider getRootStyle()
  {
    return this.style;
  }
  
  @Override
  public final boolean isNodeSelected(int index)
  {
    this.listView.setSelection(index);
    // Always returns true, whatever the index.
    return true;
  }
}
