/*
 * Turns the integer route_style value into a one-element prompt ID list for the formatter, with no
 * child buffers. A null route_style would throw a NullPointerException on unboxing.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class RouteStylePromptRule extends PromptRule
{
	public RouteStylePromptRule(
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
		Integer routeStyle = (Integer)values.getValue("route_style");

		int id = routeStyle.intValue();

		return parser.buildNode(new int[] { id }, null);
	}
}
