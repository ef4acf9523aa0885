/*
 * Declares a container screen that starts navigation from one call. The call carries the
 * destination and place texts, screen mode, GPS status, remaining distance and time, velocity,
 * position, status and progress arrays, a screenshot image, route-preference flags, traffic status
 * and locale.
 */
package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Container;

public interface NavigationScreen extends Container {
    public void startNavigation(String destination, String country,
                                String city, int screenMode, String initialGpsStatus, String type,
                                int routeMetersLeft, int routeSecondsLeft, int velocity,
                                int latitude, int longitude, int ttsRequestID,
                                int[] speedStatus, int[] progressDecimilliDegree, Display2 screenShot,
                                int scrollStatus, boolean isMuted, boolean isTimeBased, boolean isCostBased, TrafficStatus trafficStatus,
                                String language, String region, boolean isFreightTrucking);
}
