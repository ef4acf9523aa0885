/*
 * Builds one formatter node whose only prompt ID is the integer turn_type and whose only child is
 * the street_name buffer. Unlike TurnPromptRule, it passes no exit number and never looks at a
 * next turn. A null turn_type throws a NullPointerException on unboxing.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

/**
 * Combines a turn type and the street name.
 */
public final class TurnStreetPromptRule extends PromptRule
{
	public TurnStreetPromptRule(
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
		Integer turnType = (Integer)values.getValue("turn_type");
		DataBuffer streetName = (DataBuffer)values.getValue("street_name");

		return parser.buildNode(new int[] { turnType.intValue() }, new DataBuffer[] { streetName });
	}
}
