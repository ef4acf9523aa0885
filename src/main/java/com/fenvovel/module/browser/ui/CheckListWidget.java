/*
 * Builds a check list as a uilite Tree of toggle items and keeps two Vectors parallel to the
 * tree's nodes, item ids and labels, which createFromData fills in node order from group 111.
 * setProperty selects nodes by id or through "<index>$<sub>" keys, getProperty answers isSelected
 * queries, and loadData writes the id and label of each checked node back to a buffer. All of
 * these assume createFromData ran first, so that key holds the Tree and the vectors line up with
 * its nodes. reset empties both vectors and drops them.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;
import java.util.Vector;

// =============================================================================
final public class CheckListWidget extends BaseBrowserView {

    /**
     * Element k is the Integer id of tree node k; the vector stays null until a group 111 supplies
     * ids.
     */
    private Vector itemIds;
    /**
     * Element k is the localized label of tree node k, the same text shown on that node.
     */
    private Vector itemLabels;

    private final static String selectIndexKey = "selectIndex";
    private final static String isSelectedKey  = "isSelected";
    private final static String selectedKey    = "selected";
    private final static String textKey        = "text";
    /**
     * Separates the item index from the sub-property in keys like "2$selected", and the prefix
     * from the row number in "isSelected$2".
     */
    private final static String indexSeparator = "$";    
    private final static String focusIndexKey  = "focusIndex";  

    // =========================================================================
    @Override
    public void setProperty(String property, Object value) {        
        // The DataBuffer holds item ids. All nodes are first deselected, then each node whose id
        // matches one of the first longCount() longs is selected. Unknown ids are ignored. This
        // relies on itemIds having been filled by createFromData.
        if (property.equalsIgnoreCase(selectIndexKey)) {
            if (value == null || !(value instanceof DataBuffer)) {
                return;
            }
            DataBuffer selectedIds = (DataBuffer) value;

            com.fenvovel.framework.uilite.Tree tree =
                ((com.fenvovel.framework.uilite.Tree) this.key);
            
            int depth = tree.getDepth();
            // getDepth serves as the node count throughout this class; every node is cleared
            // first, so nodes whose ids are missing from the buffer end up unselected.
            for (int i = 0; i < depth; i++) {
                EditableItem treeItem = (EditableItem) tree.getNode(i);
                treeItem.setSelected(false);
            }

            // Example: itemIds [7, 9, 12] with buffer longs {9, 12} select nodes 1 and 2 and leave
            // node 0 clear; an id that appears twice in itemIds selects every node carrying it.
            for (int j = 0; j < selectedIds.longCount(); j++) {
                for (int k = 0; k < this.itemIds.size(); k++) {
                    if (((Integer) this.itemIds.elementAt(k)).intValue() == 
                            selectedIds.readLong(j)) {
                        EditableItem treeItem =
                            (EditableItem) tree.getNode(k);
                        treeItem.setSelected(true);
                    }
                }
            }

        } else if ((property.indexOf(indexSeparator) > 0) &&
          (value instanceof String)) {
            // The text before the first '$' must be a decimal index or parseInt throws; for
            // example, "3$text" with value "Yes" sets node 3's text to the localized "Yes".
            int q = property.indexOf(indexSeparator);
            String indexText = property.substring(0, q);
            String subProperty = property.substring(q + 1);

            int treeItemIndex = Integer.parseInt(indexText);
            // The selected and visible forms ignore an index that is not below getDepth; selected
            // becomes true only for "true" in any letter case, and visible makes the node opaque
            // only for "1".
            if (selectedKey.equalsIgnoreCase(subProperty)) {
                com.fenvovel.framework.uilite.Tree tree =
                    (com.fenvovel.framework.uilite.Tree) this.key;
                if (treeItemIndex < tree.getDepth()) {
                    EditableItem treeItem =
                        (EditableItem) tree.getNode(treeItemIndex);
                    treeItem.setSelected(((String) value).equalsIgnoreCase("true"));
                }
            } else if (textKey.equalsIgnoreCase(subProperty)) {
                EditableItem treeItem =
                    (EditableItem) ((com.fenvovel.framework.uilite.Tree) this.key)
                    .getNode(treeItemIndex);
                treeItem.setText(localize((String)value));
            } else if (Widget.KEY_VISIBLE.equalsIgnoreCase(subProperty)) {
                com.fenvovel.framework.uilite.Tree tree =
                    (com.fenvovel.framework.uilite.Tree) this.key;
                if (treeItemIndex < tree.getDepth()) {
                    Component treeItem =
                        (Component) tree.getNode(treeItemIndex);
                    if (value instanceof String) {
                        treeItem.setOpaque(((String) value).equals("1"));
                    }                
                }
            }
        } else if (property.equalsIgnoreCase(focusIndexKey)
                   && value instanceof String) {
            // Focus goes by row index through moveChild on the tree viewed as a Container; a
            // non-numeric value throws NumberFormatException.
            int index = Integer.parseInt((String) value);
            com.fenvovel.framework.uilite.Container tree = 
                (com.fenvovel.framework.uilite.Container)key;
            tree.moveChild(index);
        } else {
            // Every other key, including geometry and margin keys, goes to the shared handler,
            // which needs key to be a Component.
            BrowserUiUtils.setProperty(
                (Component) this.key, property, value);
        }
    }

    // =========================================================================
    @Override
    public Object getProperty(String key) {
        // "isSelected$<n>" returns 1 when n is the selected row, else 0: the list's getNodeCount
        // is its selected row. With row 3 selected, "isSelected$3" gives 1 and "isSelected$1"
        // gives 0. Keys without '$' fall back to super;
        // a non-numeric suffix throws.
        if (key.startsWith(isSelectedKey)) {
            int q = key.indexOf(indexSeparator);
            Object result;
            if (q > 0) {
                // indexText holds the character position just after '$', and the substring from
                // there is the row number compared below.
                int indexText = q + 1;

                int selectItemsCount =
                    ((com.fenvovel.framework.uilite.Tree) this.key).getNodeCount();
                if (Integer.parseInt(key.substring(indexText)) == selectItemsCount) {
                    result = new Long(1L);
                } else {
                    result = new Long(0L);
                }
                return result;
            }
        }
        return super.getProperty(key);
    }

    // =========================================================================
    @Override
    public boolean loadData(DataBuffer data) {
        boolean result;

        // A null buffer writes nothing and returns false.
        if (data == null) {
            result = false;
        } else {
            com.fenvovel.framework.uilite.Tree tree =
                    ((com.fenvovel.framework.uilite.Tree) this.key);
            for (int i = 0;
                    i < tree.getDepth();
                    ++i) {
                EditableItem treeItem =
                    (EditableItem) tree.getNode(i);
                // Each checked node appends its id long and then its label string, in node order;
                // with ids [7, 9, 12], labels [A, B, C] and nodes 0 and 2 checked, the buffer
                // gains 7, A, 12, C. No checked nodes still returns true.
                if (treeItem.isChecked()) {
                    int itemId = ((Integer) this.itemIds.elementAt(i)).intValue();
                    data.writeLong(itemId);
                    String label = (String) this.itemLabels.elementAt(i);
                    data.writeString(label);
                }
            }
            result = true;
        }

        return result;
    }

    // =========================================================================
    @Override
    public boolean createFromData(DataBuffer data, UiContext aUiContext,
                                  UiProvider uiProvider) {
        boolean result;
        
        // Fails without changes if the buffer, the context or the context's current factory is
        // missing.
        if ((data == null) || (aUiContext == null) ||
                (aUiContext.getCurrent() == null)) {
            result = false;
        } else {
            this.context = aUiContext;
            UiFactory uiFactory = (UiFactory) this.context.getCurrent();

            Tree tree = uiFactory.createTreeWidget(0,
                    false, true);
            // key must be set before applyBounds, which reads the component through getKey() and
            // fills the componentName that the onChange script call uses later.
            this.key = tree;

            // clear the color scheme
            tree.setLookAndFeel(
                    (LookAndFeel) null);
            // The look and feel is cleared to null before the tree look and feel from the factory
            // is applied.
            tree.setLookAndFeel(
                    ((LnfFactory) uiFactory.getLnfFactory())
                    .createTreeLnf(uiFactory));

            BrowserUiUtils.applyBounds(data, this);
            // Long 6 of the buffer carries the role bits for the items' border style; a null
            // renderer leaves the item borders as created.
            TextRenderer softKey = BrowserUiUtils.createSoftKey(data,
                    aUiContext.getCurrent(), 6);

            int j;
            ExtendedItem treeItem;
            if (data.getChildCount() > 0) {

                for (int i = 0; i < data.getChildCount(); ++i) {                    
                    DataBuffer dataGroup = data.getChild(i);
                    if(dataGroup == null) {
                        continue;
                    }
                    long groupId = dataGroup.readLong(0);

                    switch ((int) groupId) {
                    // labels, preselected indices and item ids
                    case 111:
                          // Each string becomes a toggle node in string order, so a node's index
                          // equals its string index and its itemLabels index; createColorScheme
                          // runs once per item, before that item is created.
                          for (j = 0; j < dataGroup.getStringCount(); ++j) {
                            String aString = localize(dataGroup.readString(j));
                            ((LnfFactory)uiFactory.getLnfFactory()).createColorScheme(uiFactory);
                            treeItem = uiFactory.createToggleWidget(0, aString,
                                    false);
                            if(softKey != null) {
                                treeItem.setBorderStyle(softKey);
                            }
                            tree.addNode(treeItem);
                            if (this.itemLabels == null) {
                                this.itemLabels = new Vector();
                            }
                            this.itemLabels.addElement(aString);
                        }

                        // Long 0 is the group id, so the preselected node indices start at long 1
                        // and refer to nodes added just above.
                        for (j = 1; j < dataGroup.longCount(); ++j) {
                            int selectItemIndex = (int) dataGroup.readLong(j);
                            EditableItem treeItem1 =
                                (EditableItem) tree.getNode(selectItemIndex);
                            treeItem1.setSelected(true);
                        }

                        // Child 0 of the group must exist and hold the ids in node order, one long
                        // per node.
                        DataBuffer idBuf = dataGroup.getChild(0);
                        for (int k = 0; k < idBuf.longCount(); ++k) {
                            if (this.itemIds == null) {
                                this.itemIds = new Vector();
                            }
                            this.itemIds.addElement(
                                  new Integer((int) idBuf.readLong(k)));
                        }

                        break;
                    default:
                        break;
                    }
                }
            }

            // An onChange entry in the params group registers a ScriptCall that carries this
            // widget's componentName and the script text.
            Hashtable nvp = BrowserUiUtils.parseParams(data);

            if (nvp != null) {
                String onChange = (String)nvp.get("onChange");

                if (onChange != null) {
                    addCommand(new ScriptCall(3, this.componentName,
                            onChange, false));
                }
            }
            result = true;
        }

        return result;
    }
    
    // =========================================================================
    @Override
    public void reset() {
        // The base state is reset first, then both vectors are emptied and set to null, so the
        // next createFromData builds fresh ones instead of appending to stale entries.
        super.reset();
        if (itemLabels != null) {
            itemLabels.removeAllElements();
        }
        itemLabels = null;
        if (itemIds != null) {
            itemIds.removeAllElements();
        }
        itemIds = null;
    }

    // =========================================================================
}
