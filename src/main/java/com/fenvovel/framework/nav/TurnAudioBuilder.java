/*
 * Turns navigation prompts and traffic incidents into arrays of AudioBuffer clips by filling a
 * RuleStore with named values and letting a RuleResolver, loaded from the RuleFactory by rule id,
 * resolve them. buildIncidentAudio always uses rule 15. buildTurnAudio uses rule 6 for maneuver 3
 * and otherwise rule 3 or 4, chosen from the maneuver and the current segment's end type. Both
 * read distance units from the traffic server proxy and call AudioRuleLoader.load before building
 * each store.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.audio.rule.AudioRuleLoader;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleResolver;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public class TurnAudioBuilder {
    public RuleFactory ruleSet;
    public DataFactory dataSource;

    public TurnAudioBuilder(RuleFactory ruleSet, DataFactory dataSource, 
                              PreferenceSet prefs) {
        this.ruleSet = ruleSet;
        this.dataSource = dataSource;
    }

    /**
     * Sets six values for rule 15: the distance (incidentStart cast to int, so a value beyond int
     * range wraps), the unit from getUnit(1), the incident type, the closed lanes and the two name
     * buffers as given.
     */
    public AudioBuffer[] buildIncidentAudio(long incidentStart, 
                                                 int incidentType, 
                                                 DataBuffer sectionName, 
                                                 DataBuffer facilityName, 
                                                 int lanes) {
        int distUnit = ServerProxyRegistry.getInstance().getTraffic().getUnit(1);
        RuleResolver incidentRules = this.ruleSet.loadRule((byte) 15);
        AudioRuleLoader.load();
        DataFactory dataSource = this.dataSource;
        // createStore's first argument equals the number of values set afterwards: 6 here, and 3
        // and 10 in the turn paths.
        RuleStore rules = new RuleStore(dataSource.createStore(6, false));

        rules.setValue("distance", new Integer((int) incidentStart));
        rules.setValue("dist_unit", new Integer(distUnit));
        rules.setValue("incident_type", new Integer(incidentType));
        rules.setValue("lanes_closed", new Integer(lanes));
        rules.setValue("street_name", sectionName);
        rules.setValue("x_street_name", facilityName);
        return incidentRules.resolve(rules, this.dataSource, this.ruleSet);
    }

    public AudioBuffer[] buildTurnAudio(NavPromptEvent update) {
        byte maneuver = update.getTurnType();
        RouteResult route = update.getRoute();
        int segmentIndex = update.getSegmentIndex();
        // The event's remaining distance is what the maneuver-3 path sends as turn_type, and the
        // current index becomes the direction.
        int turnType = update.getRemainingDistance();
        int turnDirection = update.getCurrentIndex();
        // Directions 1 to 4 map to 43 to 46; any other value passes through unchanged.
        switch (turnDirection) {
            case 1: {
                turnDirection = 43;
                break;
            }
            case 2: {
                turnDirection = 44;
                break;
            }
            case 3: {
                turnDirection = 45;
                break;
            }
            case 4: {
                turnDirection = 46;
            }
        }
        int distance = update.getDistance();
        int distUnit = ServerProxyRegistry.getInstance().getTraffic().getUnit(1);
        // Maneuver 3 takes its own path with rule 6 and three values, and skips the distance check
        // of the other path.
        if (maneuver == 3) {
            RouteInfo2 roadSegment = null;
            if (segmentIndex < route.getSegmentCount()) {
                roadSegment = route.getSegment(segmentIndex);
            }
            RuleResolver ttsRules = this.ruleSet.loadRule((byte) 6);
            if (ttsRules == null) {
                return null;
            }
            // Returns null when the rule is missing or when a segment exists but has no map data;
            // an index past the last segment instead leaves street_name null.
            if (roadSegment != null && roadSegment.getMapData() == null) {
                return null;
            }
            AudioRuleLoader.load();
            DataFactory dataSource = this.dataSource;
            DataBuffer streetName = roadSegment == null ? null : roadSegment.getMapData();
            RuleStore rules = new RuleStore(dataSource.createStore(3, false));
            rules.setValue("street_name", streetName);
            rules.setValue("direction", new Integer(turnDirection));
            rules.setValue("turn_type", new Integer(turnType));
            return ttsRules.resolve(rules, this.dataSource, this.ruleSet);
        }
        // The current, next and after-next segments are taken only when in range: with five
        // segments and index 3, segments 3 and 4 are found and the after-next is null. A missing
        // current segment ends in null.
        RouteInfo2 turn = null;
        if (segmentIndex < route.getSegmentCount()) {
            turn = route.getSegment(segmentIndex);
        }
        RouteInfo2 nextTurn = null;
        if (segmentIndex < route.getSegmentCount() - 1) {
            nextTurn = route.getSegment(segmentIndex + 1);
        }
        RouteInfo2 afterNextTurn = null;
        if (segmentIndex < route.getSegmentCount() - 2) {
            afterNextTurn = route.getSegment(segmentIndex + 2);
        }
        if (turn != null) {
            boolean isTightTurn = false;
            byte nextTurnType;
            if (turn.getStartType() == 1) {
                isTightTurn = true;
            }
            boolean isDest = false;
            nextTurnType = turn.getEndType();
            // Rule 3 is chosen only for maneuver 1; every other maneuver keeps rule 4.
            byte ruleId = 4;
            if (maneuver == 2 || maneuver == 0) {
                ruleId = 4;
            } else if (maneuver == 1) {
                ruleId = 3;
            }
            DataBuffer streetName = null;
            // End types 3 and 5 are sent as 2 and 6. Types 17 to 19 become destination prompts,
            // sent as 123 to 125 with the route record as the name and rule 4, but only when
            // getRecord is non-null; otherwise the type stays and the name is null.
            switch (nextTurnType) {
                case 3: {
                    nextTurnType = 2;
                    break;
                }
                case 5: {
                    nextTurnType = 6;
                    break;
                }
                case 17: {
                    streetName = route.getRecord();
                    if (streetName == null) break;
                    isDest = true;
                    ruleId = 4;
                    nextTurnType = 123;
                    break;
                }
                case 18: {
                    streetName = route.getRecord();
                    if (streetName == null) break;
                    isDest = true;
                    ruleId = 4;
                    nextTurnType = 124;
                    break;
                }
                case 19: {
                    streetName = route.getRecord();
                    if (streetName == null) break;
                    isDest = true;
                    ruleId = 4;
                    nextTurnType = 125;
                    break;
                }
                // Type 20 takes exit_num from the next segment when there is one, clears the
                // tight-turn flag and keeps type 20.
                case 20: {
                    if (nextTurn != null) {
                        turn = nextTurn;
                    }
                    isTightTurn = false;
                }
            }
            RuleResolver ttsRules = this.ruleSet.loadRule(ruleId);
            if (ttsRules == null) {
                return null;
            }
            // Outside destinations, street names are used only when getUnit(3) returns 3; they
            // then come from the next and after-next segments, and otherwise both stay null.
            int distType = ServerProxyRegistry.getInstance().getTraffic().getUnit(3);
            DataBuffer afterNextStreetName = null;
            if (!isDest && distType == 3) {
                streetName = nextTurn == null ? null : nextTurn.getMapData();
                afterNextStreetName = afterNextTurn == null ? null : afterNextTurn.getMapData();
            }
            boolean hasNextName = true;
            boolean hasAfterNextName = true;
            // Drop a name if any of its parts refers to an audio id the proxy cannot resolve
            if (!isDest && streetName != null) {
                int i = 0;
                while (i < streetName.getChildCount()) {
                    DataBuffer pos = streetName.getChild(i);
                    // Only parts with at least three longs are checked, and only their long 1 when
                    // it is 65536 or more; one unresolved id drops the whole name, as when lookup
                    // returns null for 70000. Destination names skip this check.
                    if (pos.longCount() >= 3) {
                        int id = (int) pos.readLong(1);
                        if (id >= 65536 && ServerProxyRegistry.getInstance().getAudio().lookup(id) == null) {
                            hasNextName = false;
                            break;
                        }
                    }
                    ++i;
                }
            }
            if (!hasNextName) {
                streetName = null;
            }
            if (afterNextStreetName != null) {
                int i = 0;
                while (i < afterNextStreetName.getChildCount()) {
                    DataBuffer pos = afterNextStreetName.getChild(i);
                    if (pos.longCount() >= 3) {
                        int id = (int) pos.readLong(1);
                        if (id >= 65536 && ServerProxyRegistry.getInstance().getAudio().lookup(id) == null) {
                            hasAfterNextName = false;
                            break;
                        }
                    }
                    ++i;
                }
            }
            if (!hasAfterNextName) {
                afterNextStreetName = null;
            }
            // A distance of 1 or less gives no prompt; the check comes after the rule is loaded
            // and the names are filtered.
            if (distance <= 1) {
                return null;
            }
            AudioRuleLoader.load();
            DataFactory dataSource = this.dataSource;
            byte turnRouteType = turn.getRouteType();
            // next_turn_type is the next segment's raw end type, not remapped like turn_type, and
            // both next values are -1 without a next segment; after type 20 they describe the same
            // segment as exit_num.
            byte nextTurnRouteType = nextTurn == null ? -1 : nextTurn.getEndType();
            byte nextRouteType = nextTurn == null ? -1 : nextTurn.getRouteType();
            RuleStore rules = new RuleStore(dataSource.createStore(10, false));
            rules.setValue("distance", new Integer(distance));
            rules.setValue("dist_unit", new Integer(distUnit));
            rules.setValue("turn_type", new Integer(nextTurnType));
            rules.setValue("exit_num", new Integer(turnRouteType));
            rules.setValue("street_name", streetName);
            rules.setValue("is_tight_turn", new Boolean(isTightTurn));
            rules.setValue("next_turn_type", new Integer(nextTurnRouteType));
            rules.setValue("next_exit_num", new Integer(nextRouteType));
            rules.setValue("next_street_name", afterNextStreetName);
            rules.setValue("is_destination", new Boolean(isDest));
            return ttsRules.resolve(rules, this.dataSource, this.ruleSet);
        }
        return null;
    }
}
