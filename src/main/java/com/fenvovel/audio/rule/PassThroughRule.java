package com.fenvovel.audio.rule;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import java.io.InputStream;

/**
 * A rule that just passes through the prompt built by rule 1.
 */
public final class PassThroughRule extends PromptRule {

    public PassThroughRule(final InputStream input, final DataFactory factory, final AudioSource audio) {

        super(input, factory, audio);
    }

    @Override
    protected final DataBuffer buildTree(final RuleStore store, final DataFactory

    factory, final RuleFactory rules) {

        // The cast assumes rule 1 is a PromptRule; any other rule type throws ClassCastException.
        final PromptRule ruleToPassThru = (PromptRule) rules

        .loadRule((byte) 1);

        final DataBuffer[] tree = new DataBuffer[1];

        tree[0] = ruleToPassThru.buildTree(store, factory, rules);

        // No ids are passed, so buildNode gets only the single prompt built by rule 1.
        return parser.buildNode(null, tree);

    }

}
