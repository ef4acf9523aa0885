package com.fenvovel.audio.rule;

/**
 * The type of the owner that RuleState's second constructor takes. RuleState reads nothing from
 * it.
 */
public interface RuleStateOwner {
}
