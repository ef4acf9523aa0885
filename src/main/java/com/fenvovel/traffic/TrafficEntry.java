/*
 * Wraps one incident with stale and accepted flags for the worker's pending list.
 */
package com.fenvovel.traffic;

final class TrafficEntry {
    boolean stale = false;        
    boolean accepted = false;
    TrafficIncident item;
    TrafficEntry(TrafficIncident tmpItem) {
        item = tmpItem;
    }
}
