/*
 * Builds one formatter node with the integer direction value as its only prompt ID and the
 * street_name buffer as its only child. A null direction would throw a NullPointerException on
 * unboxing, while a null street name is passed to the formatter as is.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class DirectionStreetPromptRule extends PromptRule
{
	public DirectionStreetPromptRule(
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
		Integer direction = (Integer)values.getValue("direction");
		DataBuffer streetName = (DataBuffer)values.getValue("street_name");

		return parser.buildNode(new int[] { direction.intValue() }, new DataBuffer[] { streetName });
	}
}
