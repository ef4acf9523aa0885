/*
 * Reads current_turn_prompt and next_turn_prompt from the rule store, the keys TurnPromptRule
 * fills for tight turns. It makes them, in that order, the two children of one formatter node with
 * no prompt IDs of its own.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

/**
 * Combines the current turn prompt and the next turn prompt.
 */
public final class TurnSequencePromptRule extends PromptRule
{
	public TurnSequencePromptRule(
			InputStream xmlStream,
			DataFactory dataFactory,
			AudioSource audioFactory)
	{
		super(xmlStream, dataFactory, audioFactory);
	}

	@Override
	protected DataBuffer buildTree(
			RuleStore values,
			DataFactory dataFactory,
			RuleFactory factory)
	{
		DataBuffer[] node = { (DataBuffer)values.getValue("current_turn_prompt"),
				(DataBuffer)values.getValue("next_turn_prompt") };

		return parser.buildNode(null, node);
	}
}
