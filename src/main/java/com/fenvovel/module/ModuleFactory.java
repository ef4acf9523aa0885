/*
 * Creates the flow and controller objects for the app's screens, each built around the FlowNode
 * passed in as its previous node. One shared factory instance is held in a static field: a
 * platform subclass is installed with setInstance and fetched with getInstance. Static creators
 * work without any installed instance. Instance creators can be overridden by that subclass, and
 * the two abstract ones must be supplied by it.
 */
package com.fenvovel.module;

import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.addressbook.AddressBookFlow;
import com.fenvovel.module.address.editFav.EditFavoriteFlow;
import com.fenvovel.module.ac.favandrecent.FavAndRecentFlow;
import com.fenvovel.module.ac.nativecontact.NativeContactFlow;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.commutealert.CommuteAlertFlow;
import com.fenvovel.module.entry.EntryFlow;
import com.fenvovel.module.entry.secretkey.SecretKeyFlow;
import com.fenvovel.module.feedback.FeedbackFlow;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.map.addressdetail.AddressDetailFlow;
import com.fenvovel.module.map.sdkmap.SdkMapFlow;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.nav.traffic.TrafficFlow;
import com.fenvovel.module.poi.businesshour.BusinessHourFlow;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticScreenFlow;
import com.fenvovel.module.shareandmore.preference.PreferenceFlow;
import com.fenvovel.module.shareandmore.refershare.ReferShareFlow;

/**
 * Factory class used to create modules.
 * Manages platform specific object creation.
 * 
 */
public abstract class ModuleFactory
{
   /** Static instance. */
   protected static ModuleFactory instance = null;

   /**
    * Get the singleton factory instance.
    * 
    * @return - ModuleFactory instance
    */
   public static ModuleFactory getInstance()
   {
      // Returns null before setInstance is called and after clearInstance, so callers of the
      // instance methods depend on a factory having been installed first.
      return instance;
   }

   /**
    * Set the factory instance to be used.
    * 
    * @param factory Module factory instance
    */
   public static void setInstance(ModuleFactory factory)
   {
      // Replaces any earlier factory, and every later getInstance call returns this one.
      instance = factory;
   }

   /**
    * Clear the factory instance reference.
    */
   public static void clearInstance()
   {
      // After this call, getInstance returns null until setInstance runs again.
      instance = null;
   }

   /**
    * A static creator, so it can be called through the class without an installed instance; the
    * subclass cannot override it.
    */
   public static AddressBookFlow createAc(FlowNode prev)
   {
      return new AddressBookFlow(prev);
   }

   public static MapFlow createMap(FlowNode prev)
   {
      return new MapFlow(prev);
   }

   public static com.fenvovel.module.nav.NavigationFlow createNav(FlowNode prev)
   {
      return new com.fenvovel.module.nav.NavigationFlow(prev);
   }

   public static BusinessHourFlow createBusinessHour(FlowNode prev)
   {
      return new BusinessHourFlow(prev);
   }
   
   public static AddressDetailFlow createAddressDetail(FlowNode flowNode) {
      return new AddressDetailFlow(flowNode);
   }
   
   /**
    * Left abstract, so each platform subclass decides which native contact flow to build.
    */
   public abstract NativeContactFlow createNativeContact(FlowNode flowNode);
   
   /**
    * Instance creators like this one are reached through getInstance, so a subclass can replace
    * the flow they return.
    */
   public RouteSummaryFlow createRouteSummary(FlowNode flowNode,NavigationListener listener) {
      return new RouteSummaryFlow(flowNode, listener);
  }
   
   /**
    * Also abstract; each subclass supplies its own favorites-and-recents flow.
    */
   public abstract FavAndRecentFlow createFavAndRecent(FlowNode flowNode);
  
   public BrowserModule getBrowser() {
       // Returns the browser module's instance; no new module is built here.
       return BrowserModule.getInstance();
   }
   
   
   /**
    * The navigation listener is handed to the traffic flow together with the previous node.
    */
   public TrafficFlow createTraffic(FlowNode flowNode, NavigationListener listener) {
       return new TrafficFlow(flowNode, listener);
     }
   
   public FeedbackFlow createFeedback(FlowNode flowNode) {
      return new FeedbackFlow(flowNode);
   }
   
   public EditFavoriteFlow createEditFav(FlowNode flowNode){
      return new EditFavoriteFlow(flowNode);
   }
   
   public PreferenceFlow createPreference(FlowNode flowNode){
      return new PreferenceFlow(flowNode);
   }
   
   public ReferShareFlow createReferShare(FlowNode flowNode){
      return new ReferShareFlow(flowNode);
   }
   
   public SdkMapFlow createSdkMap(FlowNode flowNode) {
      return new SdkMapFlow(flowNode);
   }
   
   public MovingMapController createMovingMap(FlowNode flowNode) {
	   return new MovingMapController(flowNode);
   }
   
   /**
    * Static like createAc, so a subclass cannot override it.
    */
   public static SecretKeyFlow createSecretKey(FlowNode flowNode) {
	   return new SecretKeyFlow(flowNode);
   }
   
   /**
    * Builds a new entry flow on each call; nothing is cached.
    */
   public EntryFlow createEntry(FlowNode flowNode) {
      return (new EntryFlow(flowNode));
   }
   
   public RouteConfirmFlow createRouteConfirm(FlowNode flowNode)
   {
     return new RouteConfirmFlow(flowNode);
   }
   
   public static DiagnosticScreenFlow createDiagnostic(FlowNode flowNode)
   {
     return new DiagnosticScreenFlow(null);
   }
   
   public CommuteAlertFlow createCommuteAlert(FlowNode flowNode)
   {
     return new CommuteAlertFlow(flowNode);
   }
   
}
