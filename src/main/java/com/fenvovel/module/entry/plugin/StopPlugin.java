/*
 * A replaceable singleton that turns stop names supplied by a subclass into Stop objects and
 * matches their descriptions against templates for the locale cached in the profile. The base
 * accessors return null or -1, so on a base instance hasIdentity is false, getStopNames is null,
 * and resolveStops leaves stops null. setInstance installs a subclass, as IntentRouter does with
 * PluginDataManager. reset clears the name, category, attributes and stops and drops the
 * singleton, so the next getInstance builds a new base instance.
 */
package com.fenvovel.module.entry.plugin;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.actemplate.TemplateItem;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.sdk.maitai.InvocationManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Plugin helper class for handling stops
 */
public class StopPlugin {
	private static StopPlugin instance = null;
	private String name = null;
	private String address = null;
	private String category= null;
	private Hashtable attributes = null;
	private boolean active = false;
	
	protected Stop[] stops = null;
	protected Stop destinationStop = null;
	
	public static StopPlugin getInstance() {
		if (instance == null)
			instance = new StopPlugin();
		return instance;
	}
	
	public static void setInstance(StopPlugin ins){
		instance = ins;
	}
	
	public final void reset() {
		this.name = null;
		this.category= null;
		this.attributes = null;
		this.stops = null;
		instance = null;

	}
	
	public final Stop[] getStops() {
		return stops;
	}
	public final Stop getDestinationStop() {
		return destinationStop;
	}
	
	public String getName() {
		return name;
	}
	
	public final boolean isHidden() {
		return false;
	}
	
	/**
	 * Returns "exit_app" when the plugin has a stop id and index, otherwise "main_screen".
	 */
	public final String getReturnScreen() {
		return hasIdentity()?"exit_app":"main_screen";
	}
	
	public final String getAddress() {
		return address;
	}
	
	public final String getCategory() {
		return category;
	}
	
	//-- Build the list of stops and match their descriptions against the templates
	
	public void resolveStops() {
		// With an identity, one stop is built from the current stop, the first entry of
		// getStopNameList and the invocation kind. destinationStop takes getDestinationName as its
		// city, and template matching is skipped.
		if (hasIdentity()) {
			BaseApplication app = BaseApplication.getInstance();
			stops = new Stop[1];
			stops[0] = app.getStopManager().getCurrentStop();
			stops[0].setCity((String) getStopNameList().get(0));
			stops[0].setKind(InvocationManager.getInstance().getKind());   
			
			
			destinationStop = app.getStopManager().getCurrentStop();
			String name = getDestinationName();
			destinationStop.setCity(name);
			
			
			return;
		}
		
		// The array length follows getStopNames; a null or empty list leaves nothing to resolve.
		if (getStopNames() != null)
			stops = new Stop[getStopNames().length];
		
		if (stops == null || stops.length == 0 )
			return;
		else {
			for (int i = 0; i < stops.length; i++) {
				Stop stop = BaseApplication.getInstance().getStopManager().getCurrentStop();
				stops[i] = stop;
			}
		}
		//--- try to decide the stop names here
		if (getStopNames() != null) {
			for (int i = 0; i < stops.length; i++)
				if (getStopNames()[i] != null)
					stops[i].setCity(getStopNames()[i].toUpperCase());
		}
		
		for (int i=0; i< stops.length; i++) {
			Stop stop = stops[i];
			String name = (stop.getDescription()!=null && stop.getDescription().trim().length() != 0)?stop.getDescription().toUpperCase():"";
			String matchedName = null;
			// Reads the value that SessionBackup.submitBackup caches under (0, 4); when it is
			// empty, the stop keeps its description.
			String localyte = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte) 0, (byte) 4); 
			if (localyte==null||localyte.length()==0){
				continue;
			}
			Vector itemNames = BaseApplication.getInstance().getTemplates().listNames(localyte);
			if (itemNames == null)
				continue;
			// Templates are tried in list order, each against its name, then its upper-cased
			// title, then each upper-cased item, and the first match wins. The break inside the
			// item loop only leaves that loop, so an item match is caught by the check at the
			// start of the next template.
			for (int j = 0; j < itemNames.size(); j ++) {
				String itemName = (String)itemNames.elementAt(j);
				TemplateItem template = BaseApplication.getInstance().getTemplates().findItem(localyte, itemName);
				
				if(name.equals(template.getName())){
					matchedName = template.getName();
					break;
				}
				if (name.equals(template.getTitle().toUpperCase())) {
					matchedName = template.getName();
					break;
				}
				
				if ( matchedName !=null && matchedName.length()!=0){
					break;
				}
				Vector v = template.getItems();
				if (v == null)
					continue;
				for (int k = 0; k < v.size(); k ++) {
					String item = ((String)v.elementAt(k)).toUpperCase();
					if (name.equals(item)) {
						matchedName = template.getName();
						break;
					}
				}
			}
			
			// The description is replaced only on a match; unmatched stops keep their original
			// text.
			if(matchedName !=null && matchedName.length()!=0){
			stop.setDescription(matchedName);}
			
			
		}
	}
	
	
	/**
	 * Accessors.
	 */
	public Vector getStopNameList() {
		return null;
	}
	public String[] getStopNames() {
		return null;
	}
	public long getStopId() {
		return -1;
	}
	
	public int getIndex() {
		return -1;
	}
	

	/**
	 * Are we having an index and a stop ID?
	 * 
	 * @return true if it has identity false otherwise
	 */
	public boolean hasIdentity() {
		// Both the stop id and the index must differ from -1.
		if (getStopId() == -1 || getIndex() == -1)
			return false;
		return true;
	}
	
	/**
	 * Get destination name.
	 * 
	 * @return null if there is no destination name
	 */
	public String getDestinationName() {
		return null;
	}
	
	/**
	 * Get stop description
	 * 
	 * @return null if there is no description
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * Get the text the user entered in the calling app
	 * 
	 * @return null if there is none
	 */
	public String getTripInput() {
		return null;
	}
}
