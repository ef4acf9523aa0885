/*
 * Static helpers shared by the browser widgets that turn DataBuffer content and string or long
 * property values into changes on uilite Components. Widgets call applyBounds, createSoftKey and
 * parseParams from createFromData after setting their key component, because these read fixed
 * positions of the widget's creation buffer. setProperty and getProperty are the fallback for
 * property names a widget does not handle itself, and geometry writes through setProperty mark
 * BrowserCore back-pending. parseColor resolves '#' hex strings, or names from a table filled once
 * at class load. addMenuCommands places enabled menu items into fixed component slots.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.PlaceholderResolver;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

// =============================================================================
public final class BrowserUiUtils {

    /**
     * Name-to-RGB table keyed by lower-case names; the static block below fills it and parseColor
     * only reads it afterwards.
     */
    private static HashMap colorMap = new HashMap();

    // 	color constants
    private static final String BLACK = "black";
    private static final String BLUE = "blue";
    private static final String BROWN = "brown";
    private static final String CHOCOLATE = "chocolate";
    private static final String CYAN = "cyan";
    private static final String GRAY = "gray";
    private static final String GREEN = "green";
    private static final String MAROON = "maroon";
    private static final String OLIVE = "olive";
    private static final String ORANGE = "orange";
    private static final String PINK = "pink";
    private static final String PURPLE = "purple";
    private static final String RED = "red";
    private static final String SILVER = "silver";
    private static final String WHITE = "white";
    private static final String YELLOW = "yellow";

    static {
        // The two arrays are parallel: colorNames[i] maps to colorValues[i], so a new color must
        // be added at the same position in both or every later pair shifts.
        final String[] colorNames = new String[] {
                BLACK, BLUE, BROWN, CHOCOLATE, CYAN, GRAY, GREEN, MAROON, OLIVE,
                ORANGE, PINK, PURPLE, RED,  SILVER, WHITE, YELLOW};
        final int[] colorValues = new int[] {
                0x000000, 0x0000ff, 0xa52a2a, 0xd2691e,
                0x00ffff, 0x808080, 0x008000, 0x800000,
                0x808000, 0xffa500, 0xffc0cb, 0x800080,
                0xff0000, 0xc0c0c0, 0xffffff, 0xffff00
        };

        for(int i = 0; i < colorNames.length; i++) {
            // Values are boxed as Integer because the raw HashMap holds objects; parseColor
            // unboxes them with intValue.
            colorMap.put(colorNames[i], new Integer(colorValues[i]));
        }
    }

    // =========================================================================
    public static boolean applyBounds(DataBuffer widgetContent, Widget widget) {
        boolean b = true;
        // widget.getKey() must hold a Component or null; any other type makes this cast throw
        // ClassCastException before the null checks run.
        Component component = (Component) widget.getKey();

        // Returns false and changes nothing when either the key component or the buffer is
        // missing; otherwise it returns true.
        if ((component == null) || (widgetContent == null)){
            b = false;
        } else {
            // Buffer layout: string 0 is the component name, and longs 1 to 4 feed setY,
            // setAlignment, setHeight and setX in that order, each narrowed to int.
            int y = (int) widgetContent.readLong(1);
            int align = (int) widgetContent.readLong(2);
            int height = (int) widgetContent.readLong(3);
            int x = (int) widgetContent.readLong(4);

            widget.componentName = widgetContent.readString(0);
            component.setY(y);
            component.setAlignment(align);
            
            // A zero x or height keeps the component's current value, so zero cannot be written
            // through here, while y and alignment are set even when zero.
            if (x != 0) {
                component.setX(x);
            }
            if (height != 0) {
                component.setHeight(height);
            }
        }

        return b;
    }

    // =========================================================================
    /**
     * Gets a property of a given component.
     * @param component the component for which the property is required.
     * @param propertyName String corresponding to a constant in Widget
     * @return object or null if no property is found.
     */
    public static Object getProperty(Component component, String propertyName) {
        // Unknown property names return null; propertyName must be non-null because
        // equalsIgnoreCase is called on it.
        Object o = null;

        if (propertyName.equalsIgnoreCase(Widget.KEY_ID)){
            o = new Long(component.getId());
        } else if (propertyName.equalsIgnoreCase(Widget.KEY_X)){
            // Each geometry key reads the accessor that setProperty writes for it (KEY_X through
            // getY and setY, KEY_Y through getAlignment and setAlignment, and so on), so a value
            // set through one key reads back through the same key.
            o = new Long(component.getY());
        } else if (propertyName.equalsIgnoreCase(Widget.KEY_Y)){
            o = new Long(component.getAlignment());
        } else if (propertyName.equalsIgnoreCase(Widget.KEY_WIDTH)){
            o = new Long(component.getHeight());
        } else if (propertyName.equalsIgnoreCase(Widget.KEY_HEIGHT)){
            o = new Long(component.getX());
        } else if (propertyName.equalsIgnoreCase(Widget.KEY_IS_FOCUSED)){
            Container parent = component.getParent();
            // The parent's getPadding result is used as the index of the focused child, with -1
            // meaning none; the component must have a parent or this line throws
            // NullPointerException.
            int index = parent.getPadding();
            // The comparison is by identity, so the result is 1 only when this exact component
            // object sits at that index; returning Long 1 or 0 keeps the result numeric like the
            // other keys.
            if ((index != -1) && (parent.getChild(index) == component)) {
                o = new Long(1);
            } else {
                o = new Long(0);
            }
        }

        return o;
    }

    // =========================================================================
    /**
     * Sets a property for a given component.
     * @param component the component for which the property is required.
     * @param propertyName String corresponding to a constant in Widget
     * @param value Object to be used to set the value of the property.
     * @return true if an id, position, size or visibility property was set,
     *         else false.
     */
    public static boolean setProperty(Component component,
                               String propertyName, Object value) {
        // A null component returns false before the value is inspected.
        if ((component == null)){
           return false;
        }
        Container t;

        // Long values handle only the id and the four geometry keys; a Long for any other key
        // fails the String check below and returns false without changing anything.
        if (value instanceof Long){
            if (propertyName.equalsIgnoreCase(Widget.KEY_ID)){
                component.setId((int) ((Long)value).longValue());
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_X)){
                component.setY((int) ((Long)value).longValue());
                // Geometry changes set BrowserCore's back-pending flag; the id change above does
                // not.
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_Y)){                
                component.setAlignment((int) ((Long)value).longValue());
                BrowserCore.getInstance().setBackPending(true);
                return true;  
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_WIDTH)) {
                component.setHeight((int)((Long)value).longValue());
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_HEIGHT)) {
                component.setX((int)((Long)value).longValue());
                BrowserCore.getInstance().setBackPending(true);
                return true;
            }
        }
        
        if (value instanceof String) {
            if (propertyName.equalsIgnoreCase(Widget.KEY_X)){
                // String values are parsed as decimal ints, and a non-numeric string throws
                // NumberFormatException to the caller with the component unchanged.
                component.setY(Integer.parseInt((String) value));
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_Y)){
                component.setAlignment(Integer.parseInt((String) value));
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_WIDTH)) {
                component.setHeight(Integer.parseInt((String) value));
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_HEIGHT)) {
                component.setX(Integer.parseInt((String) value));
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if (propertyName.equalsIgnoreCase(Widget.KEY_VISIBLE)) {
                if (value instanceof String) {
                    // Visibility is driven through setOpaque: only the exact string "1" makes the
                    // component opaque, and "true", "0" or anything else turns it off.
                    component.setOpaque(((String) value).equals("1"));
                }                
                BrowserCore.getInstance().setBackPending(true);
                return true;
            } else if(propertyName.equalsIgnoreCase(Widget.KEY_FOCUSED)){
                // Focus moves only for "true" in any letter case: the component is found in its
                // parent by identity and that index goes to moveChild. This branch and the margin
                // branches below change state but still return false and do not set back-pending.
                if (((String)value).equalsIgnoreCase("true")) {
                    t = component.getParent();
                    for(int i = 0; i < t.getChildCount(); i++) {
                        if (component == t.getChild(i)) {
                            t.moveChild(i);
                            break;
                        }
                    }
                }
            } else if(propertyName.equalsIgnoreCase(Widget.KEY_LEFT_MARGIN)){
                // setBounds takes the left, right, top and bottom margins, so each margin key
                // rebuilds the set from the current getters and replaces one of them; for example,
                // left "5" with margins 1, 2, 3, 4 calls setBounds(5, 2, 3, 4).
                component.setBounds(Integer.parseInt((String) value),
                        component.getRightMargin(), component.getTopMargin(),
                        component.getBottomMargin());
            } else if(propertyName.equalsIgnoreCase(Widget.KEY_RIGHT_MARGIN)){
                int right = Integer.parseInt((String) value);
                component.setBounds(component.getLeftMargin(), right,
                                    component.getTopMargin(), component.getBottomMargin());
            } else if(propertyName.equalsIgnoreCase(Widget.KEY_TOP_MARGIN)){
                int top = Integer.parseInt((String) value);
                component.setBounds(component.getLeftMargin(), component.getRightMargin(),
                                    top, component.getBottomMargin());
            } else if(propertyName.equalsIgnoreCase(Widget.KEY_BOTTOM_MARGIN)){
                int bottom = Integer.parseInt((String) value);
                component.setBounds(component.getLeftMargin(), component.getRightMargin(),
                                    component.getTopMargin(), bottom);
            }
        }

        return false;
    }

    // =========================================================================
    public static Hashtable parseParams(DataBuffer data) {
        // A null buffer, or one without a matching group, yields an empty table rather than null.
        final Hashtable ht = new Hashtable();

        if(data == null) {
            return ht;
        }

        // search for the params content group
        for(int i = 0; i < data.getChildCount(); i++) {
            DataBuffer group = data.getChild(i);
            // Only the first child whose long 0 is 1002 is read, because the break after it
            // ignores any later matching group; null children are skipped.
            if((group != null) &&
               (group.readLong(0) == 1002L)) {
                for(int j = 0; j < group.getStringCount(); j++) {
                    String tmpStr = group.readString(j);
                    if((tmpStr != null) && (tmpStr.length() > 0) &&
                       (tmpStr.indexOf("=") > 0)) {
                        int q = tmpStr.indexOf("=");
                        String key   = tmpStr.substring(0, q);
                        String value = tmpStr.substring(q + 1);
                        ht.put(key, value);
                    }
                }
                break;
            }
        }
        return ht;
    }

    // ============================================================================
    public static int parseColor(String val) {
        // Zero is returned for unknown names and for bad hex, so those cases cannot be told apart
        // from black.
        int result = 0x00000000;

        if (val.startsWith("#")) {
            // hex format
            String valStr = val.replaceFirst("#", "");
            try {
                result = Integer.parseInt(valStr, 16);
            } catch(NumberFormatException nfe) {
                //result remains 0
            }
        } else {
            // Names match case-insensitively through toLowerCase, so "Red" finds "red" and returns
            // 0xff0000; a null val has already thrown at startsWith.
            Integer i = (Integer) colorMap.get(val.toLowerCase());
            if (i != null) {
                result = i.intValue();
            }
        }
        return result;
    }
    
    // =========================================================================
    /**
     * Creates a style from the role flags stored in a DataBuffer.
     * @param dataBuffer content as DataBuffer object.
     * @param target Toolkit used to create the style
     * @param index of the role value in the DataBuffer
     * @return the style, or null if the role has no matching style
     */
    public static TextRenderer createSoftKey(DataBuffer dataBuffer,
                                     Object target, int index){
        TextRenderer softKey = null;
        // target must be a Toolkit, or this cast throws.
        Toolkit toolkit = (Toolkit) target;

        int role = (int) dataBuffer.readLong(index);
        // The role long packs an id into its low 16 bits and four flags into bits 16 to 19. For
        // example, role 0x050002 gives id 2 with the icon and 3D bits set and the invisible bit
        // clear, so flags becomes 25 | 2 = 27 and createStyledRenderer receives 27 and
        // defaultStyle + 2.
        int softKeyId = role & 0xFFFF;
        boolean isIcon = (role & 0x010000) != 0;
        boolean hasBgImage = (role & 0x020000) != 0;
        boolean has3DEffect = (role & 0x040000) != 0;
        boolean isInvisible = (role & 0x080000) != 0;

        // The invisible bit selects the fixed renderers below instead of a styled one; among
        // those, the icon bit wins over the 3D bit when both are set.
        if (!isInvisible) {
            int flags = 24;
            if (isIcon) {
                flags = 25;
            }
            if(hasBgImage){
                flags = flags | 4;
            }
            if (has3DEffect) {
                flags = flags | 2;
            }
            softKey = toolkit.createStyledRenderer(flags,
                    ElementFactory.defaultStyle + softKeyId);
        } else if (isIcon) {
            // The icon and 3D branches have no default case, so ids outside 1 to 4 return null and
            // callers skip setting a border; only the plain branch falls back to
            // createRenderer(5).
            switch (softKeyId) {
                case 1:
                    softKey = toolkit.createRenderer(2);
                    break;
                case 2:
                    softKey = toolkit.createRenderer(5);
                    break;
                case 3:
                    softKey = toolkit.createRenderer(8);
                    break;
                case 4:
                    softKey = toolkit.createRenderer(11);
                    break;
            }
        } else if (has3DEffect) {
            switch (softKeyId) {
                case 1:
                    softKey = toolkit.createRenderer(3);
                    break;
                case 2:
                    softKey = toolkit.createRenderer(6);
                    break;
                case 3:
                    softKey = toolkit.createRenderer(9);
                    break;
                case 4:
                    softKey = toolkit.createRenderer(11);
                    break;
            }
        } else {
            switch (softKeyId) {
                case 1:
                    softKey = toolkit.createRenderer(1);
                    break;
                case 2:
                    softKey = toolkit.createRenderer(4);
                    break;
                case 3:
                    softKey = toolkit.createRenderer(7);
                    break;
                case 4:
                    softKey = toolkit.createRenderer(11);
                    break;
                default:
                    softKey = toolkit.createRenderer(5);
                    break;
            }
        }
        return softKey;
    }
    
    // =========================================================================
    /**
     * Adds the enabled menu items to a component as soft keys.
     * @param component component receiving the soft keys
     * @param commands menu items
     * @param context context providing the Toolkit
     */
    public static void addMenuCommands(Component component, Vector commands,
                                          UiContext context) {
        // A null or empty command list does nothing.
        if ((commands == null) || (commands.size() == 0)) {
            return;
        }

        MenuItem2 menuItem;
        for (int i = 0; i < commands.size(); i++) {
            menuItem = (MenuItem2) commands.elementAt(i);

            boolean separatorNext = false;
            // Entries labelled KEY_MENU_SEPARATOR and disabled items produce no component.
            if (!menuItem.label.equalsIgnoreCase(
                    Widget.KEY_MENU_SEPARATOR)) {
                if(menuItem.enabled){
                    UiComponent fe;
                    // The expanded label is stored back into the MenuItem2, so the caller's item
                    // changes in place and a second call expands text that was already expanded.
                    menuItem.label = PlaceholderResolver.getInstance()
                            .expandPlaceholders(menuItem.label);
                    // Flag bits pick the slots: bit 2 fills slot 1, bit 1 fills slot 0 and bit 4
                    // fills slot 4. An item with several bits gets a separate component for each
                    // slot, and a later item with the same bit replaces the earlier one, because
                    // setItemAt targets a fixed index.
                    if ((menuItem.flags & 2) != 0) {
                        // context.getCurrent() must be a Toolkit; the item's index, label and
                        // spacing go to createComponent, with the slot number as the last
                        // argument.
                        fe = ((Toolkit)context.getCurrent())
                        .createComponent(menuItem.index,
                                menuItem.label, menuItem.spacing,
                                1);
                        if (i < (commands.size() - 1)) {
                            separatorNext =
                                ((MenuItem2) commands.elementAt(i + 1)).label
                                .equalsIgnoreCase(Widget.KEY_MENU_SEPARATOR);
                        }
                        component.setItemAt(fe, 1);
                    }
                    if ((menuItem.flags & 1) != 0) {
                        fe = ((Toolkit)context.getCurrent())
                        .createComponent(menuItem.index,
                                menuItem.label, menuItem.spacing,
                                0);
                        if (i < (commands.size() - 1)) {
                            separatorNext =
                                ((MenuItem2) commands.elementAt(i + 1)).label
                                .equalsIgnoreCase(Widget.KEY_MENU_SEPARATOR);
                        }
                        component.setItemAt(fe, 0);
                    }
                    if ((menuItem.flags & 4) != 0) {
                        fe = ((Toolkit)context.getCurrent())
                        .createComponent(menuItem.index,
                                menuItem.label, menuItem.spacing,
                                4);
                        if (i < (commands.size() - 1)) {
                            separatorNext =
                                ((MenuItem2) commands.elementAt(i + 1)).label
                                .equalsIgnoreCase(Widget.KEY_MENU_SEPARATOR);
                        }
                        component.setItemAt(fe, 4);
                    }
                }
            }
        }
    }

    // =========================================================================  
}
