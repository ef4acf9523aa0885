package com.fenvovel.framework.audio.rule;

/**
 * The provider of the audio rules that a navigation session speaks its prompts with. RuleFactory
 * is the one the application has.
 */
public interface AudioRuleProvider {
}
