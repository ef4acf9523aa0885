package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ModuleNotifier;

final class ProfileRequest {
    int                 type;
    DataBuffer          request;
    String              name;
    ModuleNotifier      module;
    private NavigationProxy owner;

    ProfileRequest(NavigationProxy proxy) {
        this.owner = proxy;
    }

    /**
     * Sets the limit to the index of the first slice whose action is "profile" (the whole request
     * when there is none), then appends the current profile.
     */
    final void sendRequest() {
        int size = request.getChildCount();
        for (int i = 0; i < size; i++) {
            DataBuffer buffer = request.getChild(i);
            String action = buffer.readString(0);
            if ("profile".equals(action)) {
                request.removeChild(i);
                break;
            }
        }
        owner.appendProfile(request);
    }
}
