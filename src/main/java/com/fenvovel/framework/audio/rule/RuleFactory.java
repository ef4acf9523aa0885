/*
 * Builds rule resolvers from per-id configuration bytes and keeps each one it builds for reuse. On
 * a cache miss, loadRule reads the id's bytes from ruleConfig and picks a concrete rule class by
 * id. It constructs that rule from a stream over the bytes, the shared data factory and the audio
 * context, and stores the result in a cache made once in the constructor. Ids with no config data
 * or no matching case return null and are never cached, so they are looked up again on every call.
 */
package com.fenvovel.framework.audio.rule;

import com.fenvovel.audio.rule.AddressPromptRule;
import com.fenvovel.audio.rule.ArrivalPromptRule;
import com.fenvovel.audio.rule.BusinessAddressDisplayRule;
import com.fenvovel.audio.rule.BusinessAddressPromptRule;
import com.fenvovel.audio.rule.BusinessNamePromptRule;
import com.fenvovel.audio.rule.DirectionStreetPromptRule;
import com.fenvovel.audio.rule.DistancePromptRule;
import com.fenvovel.audio.rule.IncidentRule;
import com.fenvovel.audio.rule.PassThroughRule;
import com.fenvovel.audio.rule.RouteStylePromptRule;
import com.fenvovel.audio.rule.TurnPromptRule;
import com.fenvovel.audio.rule.TurnSequencePromptRule;
import com.fenvovel.audio.rule.TurnStreetPromptRule;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * Represents the factory which can load the 
 * corresponding rule according to rule ID.
 * 
 */
public class RuleFactory implements AudioRuleProvider {
	public ByteMap ruleConfig;
	public ObjectStore cache;
	public DataFactory dataSource;
	public AudioSource audioContext;
	
	/**
	 * Constructs RuleFactory instance.
	 * 
	 * @param ruleConfig		the rule configuration data
	 * @param dataSource		data cache manager
	 * @param audioContext		audio context which returns audio source
	 */
	public RuleFactory(ByteMap ruleConfig, DataFactory dataSource, AudioSource audioContext) {
		this.ruleConfig = ruleConfig;
		this.dataSource = dataSource;
		// One cache is created per factory, so all loadRule calls on this instance share it.
		this.cache = dataSource.createStore(50, true);
		this.audioContext = audioContext;
	}
	
	/**
	 * Loads rule resolver by rule id.
	 * 
	 * @param ruleId			rule id
	 * @return					the rule resolver, or null if there is none
	 */
	public RuleResolver loadRule(byte ruleId) {
		RuleResolver rule = null;
		// The byte id is boxed as an Integer, so id 3 becomes key 3, and put uses the same boxing,
		// so a rule cached once is found on later calls.
		if(this.cache.containsKey(new Integer(ruleId))) {
			rule = (RuleResolver)this.cache.get(new Integer(ruleId));
		} else {
			// A missing entry returns null, which is checked below.
			byte[] ruleData = this.ruleConfig.get(new Integer(ruleId));
			if(ruleData != null) {
				InputStream input = null;
				try {
					input = new ByteArrayInputStream(ruleData);
					// Ids 2, 7, 13, 14, 16 and 17 have no case, so they yield null even when
					// config bytes exist.
					switch(ruleId) {
					case 1:
						rule = new DistancePromptRule(input, this.dataSource, this.audioContext);
						break;
					case 3:
						rule = new TurnPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 4:
						rule = new ArrivalPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 5:
						rule = new TurnSequencePromptRule(input, this.dataSource, this.audioContext);
						break;
					case 6:
						rule = new DirectionStreetPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 8:
						rule = new BusinessAddressDisplayRule(input, this.dataSource, this.audioContext);
						break;
					case 9:
						rule = new AddressPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 10:
						rule = new BusinessAddressPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 11:
						rule = new RouteStylePromptRule(input, this.dataSource, this.audioContext);
						break;
					case 12:
						rule = new BusinessNamePromptRule(input, this.dataSource, this.audioContext);
						break;
					case 15:
						rule = new IncidentRule(input, this.dataSource, this.audioContext);
						break;
					case 18:
						rule = new TurnStreetPromptRule(input, this.dataSource, this.audioContext);
						break;
					case 19:
						rule = new PassThroughRule(input, this.dataSource, this.audioContext);
						break;
					default:
						break;
					}
					if(rule != null) {
						try {
							// If put throws, the rule is still returned but not cached, so the
							// next call builds it again.
							this.cache.put(new Integer(ruleId), rule);
						} catch(Exception e) {
						}
					}
				} finally {
					// This runs even when a rule constructor throws; that exception still reaches
					// the caller, and a failure to close is ignored.
					if(input != null) {
						try {
							input.close();
						} catch(IOException e) {
						}
					}
				}
			}
		}
		return rule;
	}
}
