/*
 * Builds an arrival prompt by combining the trees of two other rules loaded from the factory. Rule
 * 1 comes first, then rule 18 when is_destination is true or rule 3 otherwise. Both subtrees are
 * built from the same rule store and joined under one formatter node.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class ArrivalPromptRule extends PromptRule
{
	public ArrivalPromptRule(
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
		PromptRule rule1 = (PromptRule)factory.loadRule((byte) 1);

		PromptRule rule2 = null;

		Boolean isDestination = (Boolean)values.getValue("is_destination");
		// A null is_destination value would throw a NullPointerException on unboxing.
		if (isDestination.booleanValue())
		{
			rule2 = (PromptRule)factory.loadRule((byte) 18);
		}
		else
		{
			rule2 = (PromptRule)factory.loadRule((byte) 3);
		}

		DataBuffer[] node = { rule1.buildTree(values, dataFactory, factory),
				rule2.buildTree(values, dataFactory, factory) };

		return parser.buildNode(null, node);
	}
}
