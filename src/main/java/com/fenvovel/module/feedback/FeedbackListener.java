package com.fenvovel.module.feedback;

import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.nav.NavigationKeys;

/**
 * Flow keys shared by the feedback flow, its page and its submit handler.
 */
public interface FeedbackListener extends FlowConstants
{
    /**
     * Set by the moving map when feedback is opened from the route view; leaving feedback then
     * returns there (200007).
     */
    Object routeFeedbackKey = new Object();

    /**
     * Set by the moving map when feedback is opened from the trip end; leaving feedback then sends
     * 200034.
     */
    Object tripFeedbackKey = new Object();

    /**
     * Set by a parent that shows the map when feedback is opened from it; leaving feedback then
     * returns to the map (217051).
     */
    Object showMapKey = new Object();

    /** The feedback text typed on the page. */
    Object inputKey = new Object();

    /** The contact e-mail typed on the page. */
    Object textKey = new Object();

    /** The first name typed on the page. */
    Object nameKey = new Object();

    /** The last name typed on the page. */
    Object phoneKey = new Object();

    /** The recorded voice feedback. */
    Object attachmentKey = new Object();

    /** The stop, stop index and stop order handed in by the moving map. */
    Object stopKey = destinationKey;

    Object stopIndexKey = originKey;

    Object stopOrderKey = NavigationKeys.endCodeKey;
}
