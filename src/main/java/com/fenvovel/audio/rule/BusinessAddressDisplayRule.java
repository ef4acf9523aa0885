/*
 * Joins the business_name and address_info buffers from the rule store, in that order, as children
 * of one formatter node with no prompt IDs. The tree is built the same way as
 * BusinessAddressPromptRule's.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class BusinessAddressDisplayRule extends PromptRule
{
	public BusinessAddressDisplayRule(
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
		DataBuffer[] node = { (DataBuffer)values.getValue("business_name"),
				(DataBuffer)values.getValue("address_info") };

		return parser.buildNode(null, node);
	}
}
