/*
 * Module factory singleton that builds this variant's flows. createPreference returns a
 * TmoPreferenceFlow and createEntry a TmoEntryFlow, each built on the given parent node.
 */
package com.fenvovel.app.android.tmo;

import com.fenvovel.app.android.ModuleFactory;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.entry.EntryFlow;
import com.fenvovel.module.entry.android.tmo.TmoEntryFlow;
import com.fenvovel.module.shareandmore.preference.PreferenceFlow;
import com.fenvovel.module.shareandmore.preference.android.tmo.TmoPreferenceFlow;

public final class TmoFlowModule extends ModuleFactory 
{
	/**
	 * The protected constructor leaves getInstance as the way in from outside the package.
	 */
	protected TmoFlowModule()
	{}

	/**
	* Returns the instance.
	*
	* @return 
	*/
	public static com.fenvovel.module.ModuleFactory getInstance()
	{
		// Creates a TmoFlowModule only while the instance field is null; otherwise returns that
		// field's current value.
		if ( instance == null )
		{
			instance = new TmoFlowModule();
		}
		return instance;
	}

	/**
	* Creates a new Flow.
	*
	* @param parentNode
	* @return 
	*/
	@Override
	public final PreferenceFlow createPreference( FlowNode parentNode )
	{
		return new TmoPreferenceFlow(parentNode);
	}
	
	@Override
	public final EntryFlow createEntry( FlowNode parent )
	{
		return new TmoEntryFlow( parent );
	}
	
	
		
}
