/*
 * Drives the favorites and recents address lists: handleAction maps numbered commands onto shared
 * flow values (selection, title, flags, traffic settings), edits the address store and schedules
 * follow-up states. Picks arrive as a key under selectedItem whose stored value is then looked up,
 * so those commands need the screen to have set that key first. Command 6 starts a server sync of
 * the three lists; a successful TripRecorder response stores its times and refreshes, while
 * onProgress and onError pick an error state from activeFlag and validFlag. Store edits are
 * followed by sync() and mostly by raising refreshFlag.
 */
package com.fenvovel.module.ac.favandrecent;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.TripRecorder;

import java.util.Vector;

/**
 * <p>A flow for managing favorites and recent addresses.</p>
 */
public final class FavAndRecentFlow2 extends ServerFlow implements FavAndRecentKeys
{
    /**
     * The connection handler passed on to the route selector
     */
    private ConnectionInfo commHandler;

    /**
     * Flow State
     */
    private int flowState;

    /**
     * Create a flow instance.
     *
     * @param parent An audio host
     * @param handler The connection handler
     */
    public FavAndRecentFlow2(AudioHost parent, ConnectionInfo handler)
    {
        super(parent);
        // In the shown code the handler is used only when command 6 passes it to
        // createAddressRequest.
        commHandler = handler;
    }



    /**
     * Loads the selected address together with the current traffic settings.
     */
    private void loadSelectedAddress()
    {
        // selectedItem holds a key, not the address: the key is removed so a stale pick is not
        // reused, and the value stored under it is fetched. Anything other than an Address,
        // including null, leaves currentAddress and the traffic settings untouched.
        Object newObj = get(remove(selectedItem));

        // if it's a valid selection, hold it for later use
        if (newObj instanceof Address)
        {
            Address addr = (Address)newObj;
            put(currentAddress, addr);

            // Snapshots traffic items 0 and 15 alongside the address, the same pair that command
            // 23 records before scheduling 107009.
            int preNumDisplay = ServerProxyRegistry.getInstance().getTraffic().getItemValue(0);
            putInt(trafficDisplaySetting, preNumDisplay);

            int preListRange = ServerProxyRegistry.getInstance().getTraffic().getItemValue(15);
            putInt(trafficRangeSetting, preListRange);
        }
    }

    /**
     * Writes a time to the weather proxy; onResponse fills the false slot from a TripRecorder's
     * timestamp and the true slot from its getSyncVersionB, and command 6 reads the true slot back
     * before a sync.
     */
    private static void applyRouteTime(boolean fastest, long time)
    {
        ServerProxyRegistry.getInstance().getWeather().setTime(fastest, time);
    }

    /**
     * Handle an action for this flow.
     *
     * @param command An action.
     */
    @Override
    protected final void handleAction(int command)
    {
        // Set only by command 11 when a matching entry is deleted, so refreshFlag is raised there
        // just when the list changed.
        boolean removed = false;

        switch (command)
        {
            // Commands 2 to 5 open the lists in a mode: 2 and 3 use edit mode 1 and set
            // activeFlag, 4 and 5 use edit mode 2; 3 and 5 set autoFlag, 4 clears it and 2 leaves
            // it. flowState records which one (1, 7, 2 or 8) so command 23 can save it under
            // lastStateKey.
            case 2:
                flowState = 1;

                putBoolean(FavAndRecentKeys.activeFlag, true);
                putBoolean(FavAndRecentKeys.loadingFlag, true);
                putInt(EditFavoriteListener.editMode, 1);
                break;

            case 3:
                flowState = 7;

                putBoolean(FavAndRecentKeys.autoFlag, true);
                putBoolean(FavAndRecentKeys.activeFlag, true);
                putBoolean(FavAndRecentKeys.loadingFlag, true);
                putInt(EditFavoriteListener.editMode, 1);
                break;

            case 4:
                flowState = 2;

                putBoolean(FavAndRecentKeys.autoFlag, false);
                putBoolean(FavAndRecentKeys.loadingFlag, true);
                putInt(EditFavoriteListener.editMode, 2);
                break;

            case 5:
                flowState = 8;

                putBoolean(FavAndRecentKeys.autoFlag, true);
                putBoolean(FavAndRecentKeys.loadingFlag, true);
                putInt(EditFavoriteListener.editMode, 2);
                break;


            case 6:
                // Favorites come from getEntries, recents from getItems, and the received list
                // from the entries found under the "Received Addresses" name, the same title that
                // command 7 tests.
                Vector tempFavList = audioContext.getAddressStore().getEntries();
                Vector tempRecentList = audioContext.getAddressStore().getItems();
                Vector tempRecentEventList = audioContext.getAddressStore().findEntries("Received Addresses", false);

                // Reads the time held in the true slot, which onResponse updates from a
                // TripRecorder's sync value, and sends it with the three lists; this flow is
                // passed as the last argument of createAddressRequest.
                long hit = ServerProxyRegistry.getInstance().getWeather().getTime(true);
                audioContext.getModule().createAddressRequest(commHandler, audioContext.getCommManager(),
                    audioContext.getDataFactory(), audioContext.getAddressStore(), audioContext.getAddressFactory(),
                    audioContext.getPoiManager(), audioContext.getStopManager(), this)
                    .syncNewStops(hit, tempFavList, tempRecentList, tempRecentEventList);
                break;

            case 7:
                // check the selected item, which is assumed to be an address
                String flag = ServerProxyRegistry.getInstance().getRoute().lookup("RECEIVED_ADDRESS");
                // Received addresses are on unless the route setting is exactly "0": null gives
                // true, "0" gives false, "1" gives true.
                boolean receivedAddr = !((flag != null) && ("0".equals(flag)));

                // A non-null pick is a key whose stored value is cast to AddressKey and titled
                // with its label; with no pick the title falls back to "Received Addresses" only
                // when receivedAddr is on, otherwise the previous title stays.
                Object newObj = remove(selectedItem);

                // if it's a valid selection, hold it for later use
                if (newObj != null)
                {
                    putBoolean(FavAndRecentKeys.receivedFlag, false);
                    AddressKey addr = (AddressKey)get(newObj);
                    put(titleText, addr.getLabel());
                    put(addressItem, addr);
                } else if (receivedAddr)
                {
                    putBoolean(FavAndRecentKeys.receivedFlag, true);
                    put(titleText, "Received Addresses");
                }

                // if it's received addresses, submit them to the resolver
                if ((receivedAddr) &&
                    "Received Addresses".equalsIgnoreCase(getString(titleText)))
                {
                    // The title test also matches a picked entry labelled "Received Addresses" in
                    // any letter case. validFlag is set before scheduling 107014 so that a
                    // TripRecorder error while activeFlag is set consumes it in onError instead of
                    // scheduling 107005.
                    putBoolean(FavAndRecentKeys.validFlag, true);
                    scheduleState(107014);
                }
                // Cleared on every path, ending the loading raised by commands 2 to 5.
                putBoolean(FavAndRecentKeys.loadingFlag, false);
                break;

            case 8:
                loadSelectedAddress();
                break;

            case 9:
                loadSelectedAddress();
                // Loads the pick first so currentAddress holds it, then copies it into the store;
                // if the pick was not an Address, currentAddress keeps whatever it held before.
                saveAddress((Address)get(currentAddress));
                break;

            case 11:
            {
                // The address to delete is taken out of currentAddress so it cannot be deleted
                // twice; it must be non-null here for getType to work.
                Address target = (Address)remove(currentAddress);

                // pick the list that holds addresses of this type
                Vector entries;
                // Types 0 and 1 live in favorites, types 2 and 3 in recents (AddressBook.addAddress);
                // any other type skips the search but still saves.
                switch (target.getType())
                {
                    case 0:
                    case 1:
                        entries = audioContext.getAddressStore().getEntries();
                        break;
                    case 2:
                    case 3:
                        entries = audioContext.getAddressStore().getItems();
                        break;
                    default:
                        entries = null;
                        break;
                }

                if (entries != null)
                {
                    // Stops at the first match; entries already marked status 2 are skipped, so a
                    // deleted entry is never matched again.
                    for (int i = 0; i < entries.size() && !removed; i++)
                    {
                        Address entry = (Address)entries.elementAt(i);
                        if (entry.getType() == target.getType() && entry.getStatus() != 2)
                        {
                            switch (target.getType())
                            {
                                case 0:
                                case 2:
                                {
                                    Poi poi = entry.getPoi();
                                    // POI types match on name plus POI timestamp; for example, two
                                    // entries both named Home still differ if their POIs carry
                                    // different timestamps.
                                    if (target.getName().equals(entry.getName())
                                        && poi.getTimestamp() == target.getPoi().getTimestamp())
                                    {
                                        // new entries are dropped, stored ones are marked as deleted
                                        if (entry.getStatus() == 1)
                                        {
                                            // Removing at i does not disturb the scan, because
                                            // removed ends the loop right after.
                                            entries.removeElementAt(i);
                                        } else
                                        {
                                            entry.setStatus(2);
                                        }
                                        removed = true;
                                    }
                                    break;
                                }
                                case 1:
                                case 3:
                                {
                                    Stop stop = entry.getStop();
                                    // Stop types match on name plus Stop.isSameAs; as with POIs,
                                    // status 1 entries are removed outright and others are marked
                                    // 2.
                                    if (target.getName().equals(entry.getName())
                                        && stop.isSameAs(target.getStop()))
                                    {
                                        if (entry.getStatus() == 1)
                                        {
                                            entries.removeElementAt(i);
                                        } else
                                        {
                                            entry.setStatus(2);
                                        }
                                        removed = true;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }

                // save address book
                audioContext.getAddressStore().sync();
                // A miss leaves refreshFlag as it was rather than clearing it.
                if (removed)
                {
                    putBoolean(refreshFlag, removed);
                }
            }
            break;

            case 12:
                // get the edited address
                newObj = remove(selectedItem);
                // newObj is the variable declared in command 7's branch, in scope across the
                // switch; the looked-up value replaces currentAddress even when it is null.
                put(currentAddress, get(newObj));
                break;

            case 14:
                // State 4 marks this entry point; activeFlag is set and modeKey cleared, while
                // loadingFlag and edit mode are left unchanged.
                flowState = 4;

                putBoolean(FavAndRecentKeys.activeFlag, true);
                putBoolean(FavAndRecentKeys.modeKey, false);
                break;

            case 15:
                scheduleState(2);
                break;

            case 16:

            {
                int count = 0;
                Vector v = audioContext.getAddressStore().getEntries();
                if (v != null)
                {
                    count = v.size();
                    for (int i = 0; i < v.size(); i++)
                    {
                        if ((v.elementAt(i) instanceof Address) &&
                                (((Address)v.elementAt(i)).getStatus() == 2))
                        {
                            count--;
                        }
                    }
                }

                putInt(EditFavoriteListener.editMode, 2);
            }
            break;

            case 18:
                putInt(FavAndRecentKeys.titleText, 1059);
                break;

            case 19:
                // Same key-then-value lookup as loadSelectedAddress; only an AddressKey is staged
                // in addressItem for commands 20 and 21.
                Object favEntry = get(remove(selectedItem));
                if (favEntry instanceof AddressKey)
                {
                    AddressKey addr = (AddressKey)favEntry;

                    // prepare the address
                    put(addressItem, favEntry);
                    put(addressName, addr.getLabel());

                    // Clearing loadedFlag makes a later delete return to 107007; command 29 sets
                    // it so the delete returns to 107013 instead.
                    putBoolean(loadedFlag, false);
                }
                break;

            case 20:
                // Takes the entry staged by command 19 or 29; the false argument to remove is what
                // separates this from command 21, which passes true.
                AddressKey addrKey = (AddressKey)remove(addressItem);

                audioContext.getAddressStore().remove(addrKey, false);

                // save address book
                audioContext.getAddressStore().sync();

                // reload the lists
                put(messageText, audioContext.getResourceStore().getString(7191));
                // Resource 7191 is shown as the message and the lists are flagged for reload
                // before the state change.
                putBoolean(refreshFlag, true);

                if (isSet(loadedFlag))
                {
                    scheduleState(107013);
                } else
                {
                    scheduleState(107007);
                }
                break;

            case 21:
                AddressKey phoneKey = (AddressKey)remove(addressItem);

                // Same steps as command 20 except that the store removal is called with true.
                audioContext.getAddressStore().remove(phoneKey, true);

                // save address book
                audioContext.getAddressStore().sync();

                // reload the lists
                put(messageText, audioContext.getResourceStore().getString(7191));
                putBoolean(refreshFlag, true);

                if (isSet(loadedFlag))
                {
                    scheduleState(107013);
                } else
                {
                    scheduleState(107007);
                }
                break;

            case 22:
                // Cancels every pending search.
                audioContext.getSearch().cancelAll();
                break;

            case 23:

                // check if the Address is valid
                if (get(destinationAddress) == null)
                {
                    // No address under destinationAddress leads to 107010 and leaves lastStateKey
                    // and the traffic snapshot untouched.
                    scheduleState(107010);
                } else
                {
                    // save away the last state for later use
                    putInt(lastStateKey, flowState);

                    // destinationAddress and currentAddress are the same key (selectedAddressKey)
                    // in FavAndRecentKeys, so this writes back the value just read.
                    put(currentAddress, get(destinationAddress));

                    int preNumDisplay = ServerProxyRegistry.getInstance().getTraffic().getItemValue(0);
                    putInt(trafficDisplaySetting, preNumDisplay);

                    int preListRange = ServerProxyRegistry.getInstance().getTraffic().getItemValue(15);
                    putInt(trafficRangeSetting, preListRange);


                    scheduleState(107009);
                }
                break;

            case 25:
                scheduleState(107011);
                break;

            case 26:
                Object tempObject = get(remove(selectedItem));
                if (tempObject instanceof Address)
                {
                    Address tempAddress = (Address)tempObject;
                    // Only types 0 and 2 carry a POI to speak; this break leaves the whole switch.
                    if (tempAddress.getType() != 0 && tempAddress.getType() != 2)
                    {
                        break;
                    }
                    Poi poi = tempAddress.getPoi();
                    // Blank or whitespace-only POI addresses are skipped; the text is formatted by
                    // formatPhoneNumber and spoken only if that returns a non-empty string.
                    if (poi.getAddress() != null && poi.getAddress().trim().length() > 0)
                    {

                        String spellOutTTSString = audioContext.getStringResource().formatPhoneNumber(poi.getAddress());
                        if (spellOutTTSString != null && spellOutTTSString.length() > 0)
                        {
                            BaseApplication.getInstance().getTts().speak(spellOutTTSString);
                        }
                    }
                }
                break;

            case 27:
                // Raises refreshFlag even if the pick turns out not to be an Address.
                putBoolean(refreshFlag, true);
                loadSelectedAddress();
                break;


            case 28:
                Vector receivedAddrNew = audioContext.getAddressStore().getItems();

                // Walks backwards so removeElementAt(i) shifts only entries already visited; for
                // example statuses [1, 0, 2] leave index 2 alone, mark index 1 as 2 and remove
                // index 0, giving [2, 2].
                for (int i = receivedAddrNew.size() - 1; i >= 0; i--)
                {
                    Address addr = (Address)receivedAddrNew.elementAt(i);

                    if (addr.getStatus() != 2)
                    {
                        if (addr.getStatus() == 1)
                        {
                            // delete the address from the list
                            receivedAddrNew.removeElementAt(i);
                        } else
                        {

                            // mark the address as deleted
                            addr.setStatus(2);
                        }
                    }
                }

                // save address book
                audioContext.getAddressStore().sync();

                putBoolean(refreshFlag, true);
                break;

            case 29:

                // Reuses the current title as the address name and leaves addressItem as it is;
                // setting loadedFlag routes a later delete to 107013, and loadingFlag is raised
                // again.
                String kind = getString(titleText);

                Object addr = get(addressItem);
                put(addressItem, addr);
                put(addressName, kind);
                putBoolean(loadedFlag, true);

                putBoolean(loadingFlag, true);
                break;

            default: break;
        }
    }

    /**
     * Adds a copy of the given address to the favorites.
     * @param addr An address
     */
    @Override
    protected final void saveAddress(Address addr)
    {
        // A null address is ignored and nothing is synced.
        if (addr != null)
        {
            // A fresh store address is built rather than inserting addr itself; status 1 marks it
            // as new, which lets command 11 drop it outright instead of marking it 2.
            Address newAddress = audioContext.getAddressFactory().getAddress();

            // a stop is stored as type 3, a POI as type 2
            if (addr.getStop() != null)
            {
                newAddress.setStatus(1);
                newAddress.setType(3);
                newAddress.setStop(addr.getStop());
            } else
            {
                newAddress.setStatus(1);
                newAddress.setType(2);
                newAddress.setPoiAddress(addr.getPoi());
            }

            // add the additional data
            if (addr != null)
            {
                // The name is copied only when present; otherwise no name is set on the new
                // address.
                if (addr.getName() != null)
                {
                    newAddress.setName(addr.getName());
                }

            }

            // add the new address to the list
            audioContext.getAddressStore().addAddress(newAddress);

            // save it to disk
            audioContext.getAddressStore().sync();
        }
    }

    /**
     * Called when a command is responded to by the server.
     *
     * @param command A command.
     * @param status Status information for the command.
     */
    @Override
    public final void onResponse(ServerRequest command, int status)
    {
        // Only a TripRecorder with status 1 is acted on; other responses and statuses are ignored
        // here.
        if (command instanceof TripRecorder && status == 1)
        {
            TripRecorder request = (TripRecorder)command;
            // Zero values are not written, so a response without a time keeps the one already
            // stored.
            if (request.getTimestamp() != 0)
            {
                applyRouteTime(false, request.getTimestamp());
            }
            if (request.getSyncVersionB() != 0)
            {
                applyRouteTime(true, request.getSyncVersionB());
            }
            try
            {
                // Pauses the calling thread for 2000 ms before the refresh; an interruption just
                // ends the pause early.
                Thread.sleep(2000);
            } catch (InterruptedException ie)
            {
            }
            // Flags the lists for reload and moves the flow on to state 107001.
            putBoolean(refreshFlag, true);
            scheduleState(107001);
        }
    }



    /**
     * Called with a progress code for a command.
     *
     * @param command A command.
     * @param status Status for the command.
     * @param code The progress code.
     */
    @Override
    public final void onProgress(ServerRequest command, int status, int code)
    {
        // Progress code 12 is dropped only while online (as MapTileCache, RouteFetcher and
        // RouteManager do); every other progress is treated as an error.
        if ((code != 12) || (!audioContext.isOnline()))
        {
            onError(command, status);
        }
    }

    /**
     * Called when the server has generated an error for this command.
     *
     * @param command A command.
     * @param error An error code.
     */
    @Override
    public final void onError(ServerRequest command, int error)
    {
        if (command instanceof TripRecorder)
        {
            // While activeFlag is set, removeBoolean both reads and clears validFlag: if command 7
            // had set it the error is absorbed once, otherwise 107005 is scheduled. Without
            // activeFlag, which commands 2, 3 and 14 set, the flow goes to 107006.
            if (isSet(activeFlag))
            {
                if (!removeBoolean(validFlag))
                {
                    scheduleState(107005);
                }
            } else
            {
                scheduleState(107006);
            }
        } else
        {
            // Errors from other requests keep the inherited handling.
            super.onError(command, error);
        }
    }

    /**
     * Called by the Dispatch handler when the flow is activated/deactivated.
     *
     * @param state True for activation.
     */
    @Override
    protected final void onActivate(boolean state)
    {
        // check the current state
        if ((currentState == 7003) ||
                (currentState == 7002) ||
                (currentState == 7004))
        {
            // Reactivating in state 7002, 7003 or 7004 forces the lists to reload; other states
            // leave refreshFlag alone.
            putBoolean(refreshFlag, true);
        }
    }
}
