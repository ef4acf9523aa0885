/*
 * Builds an incident prompt node from two numeric ids, the incident type and the number of lanes
 * closed, plus three prompts: the one rule 1 builds, the street name and the cross street name.
 */
package com.fenvovel.audio.rule;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import java.io.InputStream;

/**
 * Builds incident prompts from the incident fields of the rule store.
 */
public final class IncidentRule extends PromptRule {

    public IncidentRule(final InputStream input, final DataFactory factory, final AudioSource audio) {

        super(input, factory, audio);
    }

    @Override
    protected final DataBuffer buildTree(final RuleStore store, final DataFactory factory, final RuleFactory rules) {

        final PromptRule routeRule = (PromptRule) rules.loadRule((byte) 1);

        int value;
        final int size = 2;
        final int[] ids = new int[size];
        // A missing incident_type or lanes_closed entry makes the cast yield null, so intValue
        // throws a NullPointerException.
        value = ((java.lang.Integer) store.getValue("incident_type")).intValue();
        ids[0] = value;
        value = ((java.lang.Integer) store.getValue("lanes_closed")).intValue();
        ids[1] = value;

        final DataBuffer[] prompts = new DataBuffer[3];
        // Rule 1 gets the same store, factory and rule source, so its prompt always comes first.
        prompts[0] = routeRule.buildTree(store, factory, rules); // built using rule 1
        prompts[1] = ((DataBuffer) store.getValue("street_name"));
        prompts[2] = ((DataBuffer) store.getValue("x_street_name"));

        // The index order is what the parser receives.
        return parser.buildNode(ids, prompts);
    }

}
