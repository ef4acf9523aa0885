package com.fenvovel.module.nav.traffic.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.traffic.TrafficFlow;

/**
 * A traffic page to show information about traffic incidents.
 * 
 */
public final class AndroidTrafficPage extends TrafficFlow
{
	/**
	 * Constructor.
	 * 
	 * @param entry the entry node
	 * @param listener the navigation listener
	 */
	public AndroidTrafficPage( FlowNode entry, NavigationListener listener )
	{
		super( entry, listener );
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficFlow#createHandler()
	 */
	@Override
	protected final BaseFlow createHandler()
	{
		// Each call builds a new alert page from the app-wide audio host, screen and route view,
		// so the handler always uses the current instances.
		return new AndroidTrafficAlertPage( BaseApplication.getInstance(), AppContext.getInstance().getScreen(), AppContext.getInstance().getRouteFactory() );
	}
	
}
