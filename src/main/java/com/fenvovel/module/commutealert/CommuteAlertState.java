/*
 * Server-backed state with three actions. Action 1 parses the label and picks the next screen,
 * action 2 hands the snooze value and raw label to the snooze scheduler, and action 3 sends a
 * details request by alert id. Parsed values go into the flow context under CommuteAlertKeys,
 * where CommuteAlertPage and later actions read them, so action 1 must run before 2 or 3. A
 * TrafficProxy response is stored under the traffic response key and moves the flow to 136003.
 */
package com.fenvovel.module.commutealert;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.module.entry.EntryKeys;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.nav.traffic.TrafficKeys;
import com.fenvovel.serverproxy.TrafficProxy;

import java.util.Hashtable;

/**
 * Parses the alert text from KEY_COMMUTE_LABEL into the context keys. It then schedules either the alert
 * screen (136002) or the skip path (136001).
 */
public final class CommuteAlertState extends ServerFlow implements CommuteAlertKeys
{
    /**
     * Raw label from action 1; action 2 passes it to the snooze scheduler.
     */
    private String alertData;
        
    public CommuteAlertState(AudioHost audioContext)
    {
        super(audioContext);
    }
   
    @Override
    protected final void handleAction(int eventType)
    {
        switch (eventType)
        {
        case 1:
        {
            audioContext.getHandsetInfo().suspendWifi();
            alertData = getString(EntryKeys.KEY_COMMUTE_LABEL);
            
            // load everything from the commute label into our HashTable
            if (alertData != null && alertData.length() > 0)
            {
                // parse Az2 stuff out of az2
                String az2 = alertData;
                Hashtable az2hash = new Hashtable();
                
                // Start parsing!
                boolean headerParse = false;

                // The label is key=value sections split by ';': "CAId=7;CANumInc=3" yields CAId
                // mapped to 7 and CANumInc mapped to 3.
                headerParse = (az2.indexOf(";") != -1) ? true : false;

                while (headerParse)
                {
                    int index = az2.indexOf(';');
                    if (index != -1)
                    {
                        String section = az2.substring(0, index);
                        // Key is the text before the first '=' and value is the rest, so "a=b=c"
                        // maps a to "b=c".
                        int index2 = section.indexOf('=');
                        az2hash.put (section.substring(0, index2), section.substring(index2+1));
                        az2 = az2.substring(index+1);
                    }
                    headerParse = (az2.indexOf(';') != -1) ? true : false;
                }
                // The text after the last ';', or the whole label when it has none, becomes the
                // final pair.
                int index = az2.indexOf('=');
                az2hash.put(az2.substring(0,index),az2.substring(index+1));
                // done parsing!
                
                // the message type is read but not checked
                az2hash.get("MsgType");
                try
                {
                    // Stored in order, so a non-numeric CANumInc keeps CAId and CAName but skips
                    // delay, snooze and severity.
                    put(alertIdKey, (String)az2hash.get("CAId"));
                    put(alertNameKey, (String)az2hash.get("CAName"));
                    
                    int inc = Integer.parseInt((String)az2hash.get("CANumInc"));
                    putInt(incrementKey, inc);
                    
                    // CADelay is taken as minutes: 15 becomes 15 * 60 * 1000 = 900000 ms before it
                    // is formatted into the delay text.
                    long delayInMS = Long.parseLong((String)az2hash.get("CADelay"));
                    String delay = audioContext.getStringResource().formatDuration(delayInMS * 60 * 1000);
                    put(delayKey, delay);
                    
                    // Kept as the raw string; action 2 parses it as a long.
                    String snooze = (String)az2hash.get("CASnooze");
                    put(snoozeKey, snooze);
                    
                    int maxSev = Integer.parseInt((String)az2hash.get("CAMaxSev"));
                    putInt(maxSeverityKey, maxSev);
                }
                catch (Exception e)
                {
                    // malformed values leave the remaining keys unset
                }
            }
           
            // alert data present and no request pending: show the alert
            if ((this.isSet(requestKey) == false) && alertData != null && alertData.length() != 0)
            {
                // The tone plays only on the alert path; with no label text, or with requestKey
                // set, the flow goes to 136001 instead.
                this.audioContext.getUiNavigator().playTone(100);
                this.scheduleState(136002);
                break;
            }
            this.scheduleState(136001);
            
            break;
        }
        case 2: 
        {
            // user snoozed the alert
            long snooze = Long.parseLong(getString(snoozeKey));
            this.audioContext.getSnoozeScheduler().schedule(snooze,alertData);
            break;
        }
        case 3:
        {
            // user wants to drill down for details
            String alertId = getString(alertIdKey);

            // creating commute alert details request and sending it here
            ServerProxyFactory factory = this.audioContext.getModule();
            // The request gets a host for the "Commute_Alert_Details" action, the context's
            // managers and this state as its last argument, and then the alert id parsed as a
            // long.
            factory.createStopsRequest(
                    BaseApplication.getInstance().getServiceLocator().createHostByAction("Commute_Alert_Details"), 
                    this.audioContext.getCommManager(),
                    this.audioContext.getDataFactory(),
                    this.audioContext.getStopManager(),
                    this.audioContext.getTraffic(), 
                    this.audioContext.getResourceCacheBase(), 
                    this).setId(Long.parseLong(alertId));
            break;
        }
        default:
            break;
        }                
    }

    @Override
    public final void onResponse(ServerRequest request, int type)
    {
        // Only TrafficProxy responses are stored and advance the flow; other requests are ignored.
        if (request instanceof TrafficProxy)
        {
            put(TrafficKeys.KEY_TRAFFIC_RESPONSE, request);
            scheduleState(136003);
        }
    }
}
