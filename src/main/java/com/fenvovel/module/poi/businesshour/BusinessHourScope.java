package com.fenvovel.module.poi.businesshour;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Has no members of its own; it gives the flow, page and controller the FlowConstants keys.
 */
public interface BusinessHourScope extends FlowConstants {
}
