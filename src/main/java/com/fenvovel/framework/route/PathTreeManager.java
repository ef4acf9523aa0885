/*
 * Keeps the routes being followed, the candidate routes one may pick from, and the index of the
 * selected candidate; every change to these three fields happens while holding lock. setRoutes
 * installs one route array as both current and candidates, while calculateRoutes builds new routes
 * for a GPS trace and offers them as candidates next to the current first route, without changing
 * currentRoutes. While enabled is false, setRoutes and calculateRoutes do nothing. selectRoute,
 * setSelectedIndex and getSelectedRoute all work on the candidate array.
 */
package com.fenvovel.framework.route;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.route.RouteBuilder;
import com.fenvovel.route.RouteHolder;
import com.fenvovel.route.RouteParser;

import java.util.Vector;

public class PathTreeManager {
	public BitOps store;
	public NavigationTuner navState;
	public RouteHolder routeContext;
	public DataFactory session;
	
	/**
	 * parent is not stored; the tuner and bit store kept here are passed on to RouteBuilder by
	 * calculateRoutes.
	 */
	public PathTreeManager(RouteController parent,NavigationTuner navState,BitOps store,RouteHolder routeContext,DataFactory session){
		this.navState=navState;
		this.store=store;
		this.session=session;
		this.routeContext=routeContext;
	}
	
	public RouteData decodeRoute(byte[] data,int segmentCount) {
		return RouteParser.parseRoute(data, segmentCount,session);
	}
	
	public Vector getRoutes(){
		return routeContext.getItems(true);
	}
	
	/**
	 * index is matched against each candidate's getCount(), not its position. The first match sets
	 * selectedIndex to that position; with no match or no candidates the selection stays as it
	 * was. Example: candidates with counts 7 and 9 and selectRoute(9) give selectedIndex 1.
	 */
	public void selectRoute(int index){
		synchronized(lock){
			if (candidateRoutes!=null){
				for (int t=0;t<candidateRoutes.length;t++){
					if (candidateRoutes[t].getCount()==index){
						selectedIndex=t;
						break;
					}
				}				
			}
		}
	}
	
	
	public void logRoute(RouteResult result){
		for (int t=0;t<result.getSegmentCount();t++){
			RouteInfo2 seg=result.getSegment(t);
			String reason="[Segment] "+t+" :: "+seg.getName()+","+(int)seg.getEndType();
			for (int j=0;j<seg.getLinkIdCount();j++){
				RouteEdge edge=seg.getSegment(j);
				if (edge==null) continue;
				String reason2="[Edge] "+j+"::"+edge.getX(0)+","+edge.getY(0)+" :: "+edge.getX(edge.getSize()-1)+","+edge.getY(edge.getSize()-1);
			}
		}						
	}

	/**
	 * Read without taking lock, unlike getCandidateRoutes.
	 */
	public RouteResult[] getCurrentRoutes() {
		return currentRoutes;
	}
	
	/**
	 * selectedIndex is left as it was, and getSelectedRoute returns null until candidates are set
	 * again.
	 */
	public void clear(){
		synchronized(lock){
			currentRoutes=null;
			candidateRoutes=null;
		}
	}
	/**
	 * Changed only by setRoutes and clear; calculateRoutes only reads it.
	 */
	public RouteResult[] currentRoutes;
	/**
	 * The array selectedIndex points into; calculateRoutes may make it one longer than its result
	 * by appending currentRoutes[0].
	 */
	public RouteResult[] candidateRoutes;
	public int selectedIndex=0;
	public boolean enabled=true;
	/**
	 * calculateRoutes calls RouteBuilder before taking this lock, so building routes does not
	 * block the locked readers.
	 */
	public Object lock=new Object();
	
	/**
	 * destination is not used. Both fields get the same array, and index is stored with no bounds
	 * check; getSelectedRoute returns null later if it is out of range.
	 */
	public void setRoutes(RouteResult[] routes,Stop destination,int index) {
		synchronized(lock){
			if (!enabled){
				return;
			}
			currentRoutes=routes;
			candidateRoutes=routes;
			selectedIndex=index;
		}
	}

	/**
	 * Returns null when disabled, when RouteBuilder gives null, or when the destination moved.
	 * Otherwise it returns the new candidate array and resets selectedIndex to 0.
	 */
	public RouteResult[] calculateRoutes(GpsData[]  gpsTrace,RouteInfo trace ) {		
		if (!enabled){
			return null;
		}
		RouteResult[] result=RouteBuilder.getInstance().buildRouteForTrack(gpsTrace,trace, this, store,navState);
		if (result==null) return null;
		synchronized(lock){
			if (currentRoutes!=null && currentRoutes.length>0 && currentRoutes[0]!=null){				
				//check same destination or not
				try{
					RouteInfo2 r1Info=currentRoutes[0].getSegment(currentRoutes[0].getSegmentCount()-1);
					RouteEdge r1Last=r1Info.getSegment(r1Info.getLinkIdCount()-1);
					RouteInfo2 r2Info=result[0].getSegment(result[0].getSegmentCount()-1);
					RouteEdge r2Last=r2Info.getSegment(r2Info.getLinkIdCount()-1);
					if (r1Last!=null && r2Last!=null && (r1Last.getSize()>1 && r2Last.getSize()>1) && (Math.abs(r1Last.getX(r1Last.getSize()-1)-r2Last.getX(r2Last.getSize()-1))>100 || Math.abs(r1Last.getY(r1Last.getSize()-1)-r2Last.getY(r2Last.getSize()-1))>100)){
						String reason="[FATAL][PathTreeManager] :: destination changed :: "+r1Last.getX(r1Last.getSize()-1)+","+r1Last.getY(r1Last.getSize()-1);
						logRoute(result[0]);
						// Candidates and selection are left untouched, so the earlier choice stays
						// in place.
						return null;
					}
				}catch(Exception e){
					String reason="[PathTreeManager] :: check destinaiton caused exeption :: "+e;
				}
				//set width and height inherited from current route
				candidateRoutes=new RouteResult[result.length+1];
				for (int t=0;t<result.length;t++){
					candidateRoutes[t]=result[t];
				}
				candidateRoutes[result.length]=currentRoutes[0];
				// Each new route's width becomes the current width scaled by its start index over
				// the current height, or the whole width once start passes the height. Example:
				// width 600, height 1200 and start 300 give 600*300/1200=150; start 1500 gives
				// 600.
				if (currentRoutes[0].getWidth()>0 && currentRoutes[0].getHeight()>0){
					for (int t=0;t<result.length;t++){
						int start=result[t].getStartIndex();
						if (start>currentRoutes[0].getHeight()){
							result[t].setBounds(currentRoutes[0].getWidth(), start);
						}else{
							result[t].setBounds(currentRoutes[0].getWidth()*start/currentRoutes[0].getHeight(), start);
						}
					}
				}				
			}else{
				// With no current route, the new routes alone become the candidates.
				candidateRoutes=result;
			}
			selectedIndex=0;
			return candidateRoutes;
		}
	}

	public void setSelectedIndex(int i) {
		synchronized(lock){
			selectedIndex=i;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public RouteResult[] getCandidateRoutes(){				
		synchronized(lock){
			return candidateRoutes;
		}		
	}

	/**
	 * Returns null when there are no candidates or when selectedIndex is out of range, for example
	 * after setSelectedIndex(-1).
	 */
	public RouteResult getSelectedRoute() {
		synchronized(lock){
			if (candidateRoutes!=null && selectedIndex>=0 && selectedIndex<candidateRoutes.length){
				return candidateRoutes[selectedIndex];
			}
			return null;
		}
	}
}
