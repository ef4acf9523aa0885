/*
 * Builds a turn prompt from turn_type, exit_num and street_name. When is_tight_turn is true, it
 * also builds the next turn from the next_* values. It then passes both prompts, under
 * current_turn_prompt and next_turn_prompt, to rule 5 loaded from the factory, and that rule's
 * tree replaces the single turn.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class TurnPromptRule extends PromptRule
{
	public TurnPromptRule(
			InputStream xmlStream,
			DataFactory dataFactory,
			AudioSource audioFactory)
	{
		super(xmlStream, dataFactory, audioFactory);
	}

	private DataBuffer buildTurnPrompt(
			int turnId,
			int exitNumber,
			DataBuffer streetName)
	{
		// The turn ID and the exit number become the node's prompt IDs, in that order, with the
		// street buffer as its only child.
		return parser.buildNode(new int[] { turnId, exitNumber }, new DataBuffer[] { streetName });
	}

	@Override
	public DataBuffer buildTree(
			RuleStore values,
			DataFactory dataFactory,
			RuleFactory factory)
	{
		Integer turnType = (Integer)values.getValue("turn_type");
		Integer exitNumber = (Integer)values.getValue("exit_num");
		DataBuffer streetName = (DataBuffer)values.getValue("street_name");

		DataBuffer currentTurn = buildTurnPrompt(turnType.intValue(), exitNumber.intValue(),
				streetName);

		Boolean isTight = (Boolean)values.getValue("is_tight_turn");

		if (isTight.booleanValue())
		{
			Integer nextTurnType = (Integer)values.getValue("next_turn_type");
			Integer nextExitNumber = (Integer)values.getValue("next_exit_num");
			DataBuffer nextStreet = (DataBuffer)values.getValue("next_street_name");

			DataBuffer nextTurn = buildTurnPrompt(nextTurnType.intValue(),
					nextExitNumber.intValue(), nextStreet);

			PromptRule rule = (PromptRule)factory.loadRule((byte) 5);
			BaseApplication.getInstance();
			// A fresh two-entry store replaces values, so rule 5 sees only the two built prompts
			// and none of the caller's original keys.
			values = new RuleStore(dataFactory.createStore(2, false));
			values.setValue("current_turn_prompt", currentTurn);
			values.setValue("next_turn_prompt", nextTurn);

			currentTurn = rule.buildTree(values, dataFactory, factory);
		}

		return currentTurn;
	}
}
