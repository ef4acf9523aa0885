/*
 * Converts the stored distance and dist_unit into two prompt IDs: a number and a unit prompt taken
 * from the far or near table. dist_unit indexes every table, so only 0 and 1 are valid. A scaled
 * value below 500 is multiplied by 10. A larger one is offset, rescaled, raised to at least 1, and
 * rounded down to a multiple of 10 once above 200.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class DistancePromptRule extends PromptRule
{
	private static int[] farPromptIds = { 407, 405 };

	private static int[] nearPromptIds = { 411, 409 };

	private static final int[] distanceOffsets = { 50, 264 };

	private static final int[] distanceScales = { 9119, 29919 };

	private static final int[] distanceFactors = { 164, 31 };

	public DistancePromptRule(
			InputStream xmlStream,
			DataFactory dataFactory,
			AudioSource audioFactory)
	{
		super(xmlStream, dataFactory, audioFactory);
	}

	@Override
	public DataBuffer buildTree(
			RuleStore values,
			DataFactory dataFactory,
			RuleFactory factory)
	{
		Integer distance = (Integer)values.getValue("distance");
		int distanceUnit = ((Integer)values.getValue("dist_unit")).intValue();
		int promptDistance = 0;
		boolean isFarDistance = false;
		// Example for unit 0: distance 100 gives 911900>>13 = 111, so the result is 1110 with near
		// ID 411. Distance 1000 gives lsb 1113, then (1163*164)>>14 = 11 with far ID 407.
		long lsb = (distance.intValue() * (long)distanceScales[distanceUnit]) >> 13;
		if (lsb < 500)
		{
			promptDistance = (int)(lsb * 10);
		}
		else
		{
			lsb += distanceOffsets[distanceUnit];
			promptDistance = (int)((lsb * distanceFactors[distanceUnit]) >> 14);

			if (promptDistance == 0)
				promptDistance = 1;
			if (promptDistance > 200)
			{
				promptDistance = (promptDistance / 10) * 10;
			}
			isFarDistance = true;
		}

		int[] promptToPlay = new int[2];
		promptToPlay[0] = promptDistance;
		if (isFarDistance)
			promptToPlay[1] = farPromptIds[distanceUnit];
		else
			promptToPlay[1] = nearPromptIds[distanceUnit];

		return parser.buildNode(promptToPlay, null);
	}
}
