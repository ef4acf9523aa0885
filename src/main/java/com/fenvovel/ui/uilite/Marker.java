package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;

/**
 * A row that only marks a place in a list (a spacer or divider) and carries no value; the settings
 * screen skips such rows when it collects the values.
 */
public interface Marker extends Component {
}
