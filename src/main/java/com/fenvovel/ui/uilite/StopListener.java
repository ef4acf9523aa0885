package com.fenvovel.ui.uilite;

import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.uilite.Component;

/**
 * A view that shows a stop and pages through its details; MapTrackingScreen is the
 * implementation that UiFactory.createAudioWidget returns.
 */
public interface StopListener extends Component {

	void setItem(Stop stop);

	void onPageUp(int step);

	void onPageDown(int step);
}
