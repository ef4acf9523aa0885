/*
 * Builds a drop-down as a ListItemManager text widget whose option strings live in the options
 * Vector, which the widget reads back through the VectorSource methods. createFromData reads the
 * label, sizes, border roles and option groups from the buffer, then selects the first option.
 * setProperty maps selection and size keys onto the widget, and loadData writes the selected index
 * and text. Every method casts key, so createFromData must run first.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.VectorSource;

import java.util.Vector;

// =============================================================================
public final class DropDownWidget extends BaseBrowserView
        implements VectorSource{

    /**
     * Option strings in buffer order; index i is the value that selectIndex uses and that loadData
     * writes.
     */
    private Vector options;

    //  keys for the custom properties
    private final static String selectIndexKey = "selectIndex";
    private final static String labelWidthKey = "labelWidth";
    private final static String dropDownWidthKey = "dropDownBoxWidth";
    private final static String dropDownHeightKey = "dropDownBoxHeight";

    @Override
    public Vector getRows(){
        // Both lookups return the full option list, and findRows ignores its search text and spec.
        return options;
    }

    @Override
    public Vector findRows(String aVal, int spec ) {
        return options;
    }

    @Override
    public void setProperty(String key, Object value) {
        if (key.equalsIgnoreCase(selectIndexKey)
                && value instanceof Long){
            // The Long is an index into options, and the option's text, not the index, is passed
            // to setSelectedItem.
            int prop = (int)((Long) value).longValue();
            ((ListItemManager) this.key).
              setSelectedItem((String)options.elementAt(prop));
        } else if (key.equalsIgnoreCase(labelWidthKey)
                    && value instanceof String){
            // The size keys take decimal strings and cast key to ProgressBarView: labelWidth sets
            // max, dropDownBoxWidth sets progress and dropDownBoxHeight sets step.
            int prop = Integer.parseInt((String) value);
            ((ProgressBarView) this.key).setMax(prop);
        } else if (key.equalsIgnoreCase(dropDownWidthKey)
                    && value instanceof String){
            int prop = Integer.parseInt((String) value);
            ((ProgressBarView) this.key).setProgress(prop);
        } else if (key.equalsIgnoreCase(dropDownHeightKey)
                    && value instanceof String){
            int prop = Integer.parseInt((String) value);
            ((ProgressBarView) this.key).setStep(prop);
        } else {
            BrowserUiUtils.setProperty(
                    (Component) this.key, key, value);
        }

    }

    // =========================================================================
    @Override
    public void populate(Vector optionPairs, UiContext uiContext){
        // Menu commands are added only when key is a Component.
        if ((key != null)
               && (key instanceof com.fenvovel.framework.uilite.Component )){
            BrowserUiUtils.addMenuCommands(
                    (com.fenvovel.framework.uilite.Component )key,
                         optionPairs, uiContext);
        }
    }

    // =========================================================================
    @Override
    public boolean loadData(DataBuffer data) {
        boolean b = true;
        if (data == null) {
            b = false;
        } else {
            String selectText = ((ListItemManager) key).getSelectedText();
            int index = -1;
            // The loop does not break, so the last matching option wins: options [A, B, A] with
            // "A" selected write 2 and then "A", and no match writes -1 with the selected text.
            for (int i = 0; i < options.size(); i++) {
                String s = (String) options.elementAt(i);
                if ((s != null) && (s.equals(selectText))) {
                    index = i;
                }
            }
            data.writeLong(index);
            data.writeString(selectText);
        }
        return b;
    }

    // =========================================================================
    @Override
    public boolean createFromData(DataBuffer data, UiContext uiContext,
                  UiProvider uiProvider) {
        boolean b = true;

        if (data == null || uiContext == null ||
                uiContext.getCurrent() == null){
            b = false;
        } else {
            UiFactory uiFactory = (UiFactory) uiContext.getCurrent();

            String label = localize(data.readString(1));

            // Longs 11, 12 and 13 give the text-field width, the value set as progress and the
            // value set as step.
            int textFieldWidth = (int) data.readLong(11);

            int labelWidth     = (int) data.readLong(12);
            int textHeight     = (int) data.readLong(13);

            ListItemManager textField = uiFactory.createFullTextWidget(label,
                    null,  -1,
                    131072, 0, "",
                    false, textFieldWidth,
                    5);

            // key is set before the casts, border styling and applyBounds below, which all read
            // it.
            key = textField;

            ((ProgressBarView)key).setProgress(labelWidth);
            ((ProgressBarView)key).setStep(textHeight);

            // Long 6 holds the role bits for the outer border, and long 14 those for the text-box
            // border, which applies only when key is a TextField.
            TextRenderer border = BrowserUiUtils.createSoftKey(
                    data, uiContext.getCurrent(), 6);

            if (border != null) {
                ((Component)key).setBorderStyle(border);
            }

            BrowserUiUtils.applyBounds(data, this);

            TextRenderer textBox = BrowserUiUtils.createSoftKey(
                    data, uiContext.getCurrent(), 14);
            if ((key instanceof TextField) && (textBox != null)) {
                ((TextField)key).setBorder(textBox);
            }

            options = new Vector();
            int groupID;

            if (data.getChildCount() > 0) {
                for (int i = 0; i < data.getChildCount(); i++) {
                    DataBuffer group = data.getChild(i);

                    groupID = (int) group.readLong(0);
                    // A group with id 900 builds menu items and stops the scan, so option groups
                    // after it are not read; groups with id 99 add each of their strings as an
                    // option.
                    if (groupID == 900) {
                        Vector optionPairs =
                               buildMenuItems(uiProvider, group);
                        populate(optionPairs, uiContext);
                        break;
                    }
                    // option labels
                    if (groupID == 99) {
                        for (int j = 0; j < group.getStringCount(); j++) {
                            String option = group.readString(j);
                            options.addElement(option);
                        }
                    }
                }
            }

            // With at least one option, the first is preselected and this object becomes the
            // source; an empty list leaves the widget without a source.
            if (options.size() > 0) {
                textField.setSelectedItem((String) options.elementAt(0));
                textField.setSource(this);
            }

            b = (key != null);
        }

        return b;
    }

    // =========================================================================
    @Override
    public void reset() {
        // options is emptied but kept, and createFromData replaces it with a new Vector on the
        // next build.
        super.reset();
        if (options != null){
            options.removeAllElements();
        }
    }

    // =========================================================================
    @Override
    protected void refresh() {
        ((com.fenvovel.framework.uilite.Component) key).invalidateAll();
    }

    // =========================================================================
}
