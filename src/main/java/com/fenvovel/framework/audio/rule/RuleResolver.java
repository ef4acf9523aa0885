package com.fenvovel.framework.audio.rule;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.data.DataFactory;

/**
 * Represents the speech rule resolve process which is
 * used to build the corresponding audio file.
 */
public interface RuleResolver {
	/**
	 * Gets speech rule resolved audio file.
	 * 
	 * @param ruleStore		hold memory cache
	 * @param cache1		the data factory
	 * @param factory		factory which can load dependency rule
	 * @return				the resolved audio output
	 */
	public AudioBuffer[] resolve(RuleStore ruleStore, DataFactory cache1, RuleFactory factory);
}
