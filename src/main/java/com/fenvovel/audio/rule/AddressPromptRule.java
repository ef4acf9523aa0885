/*
 * Prompt rule whose tree is a single formatter node wrapping the address_info buffer from the rule
 * store, with no prompt IDs of its own. PromptRule.resolve then turns that tree into audio
 * buffers.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class AddressPromptRule extends PromptRule
{
	public AddressPromptRule(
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
		DataBuffer[] node = new DataBuffer[1];
		node[0] = (DataBuffer)values.getValue("address_info");

		return parser.buildNode(null, node);
	}
}
