/*
 * Handles an external invocation on Android. handleInvocation reads a URI from the launching
 * activity's intent, passes it to InvocationManager and starts the entry plugin with flags.
 * addResponse collects key/value pairs in a Hashtable, and sendResponse returns them to the caller
 * as the activity result and then ends the process. init must run first with the activity, because
 * handleInvocation and sendResponse both dereference it.
 */
package com.fenvovel.sdk.maitai.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvovel.app.AppContext;
import com.fenvovel.browsercore.api.BrowserKeyHandler;
import com.fenvovel.module.entry.plugin.android.EntryPluginController;
import com.fenvovel.sdk.maitai.InvocationManager;
import com.fenvovel.sdk.maitai.MaitaiController;
import com.fenvovel.sdk.maitai.MaitaiException;

import java.util.HashMap;
import java.util.Hashtable;

public final class AndroidMaitaiController implements MaitaiController{
    private static volatile AndroidMaitaiController instance;
    /**
     * Double-checked locking on the volatile field creates one instance. The lock is set in the
     * static block, which runs during class initialization, before any call here.
     */
    public static AndroidMaitaiController getInstance(){
        if(instance == null){
            synchronized(lock){
                if(instance == null){
                    instance = new AndroidMaitaiController();
                }
            }
        }
        return instance;
    }
    private static Object lock;
    static
    {
        lock = new Object();
    }
    private Hashtable responseParams;
    private Activity activity;
    @Override
    public final void init(Object obj)
    {
        responseParams = new Hashtable();
        // A non-Activity argument leaves activity as it was, but the pairs are still cleared.
        if(obj instanceof Activity)
            activity = (Activity)obj;
    }
    @Override
    public final void addResponse(String key, String value)
    {
        if(responseParams == null)
            responseParams = new Hashtable();
        responseParams.put(key, value);
    }
    @Override
    public final void sendResponse()
    {
        // An empty response still carries status 2000, so the caller receives at least one pair.
        if(responseParams.size() == 0)
            responseParams.put("status", "2000");
        Intent intent = new Intent();
        intent.putExtra("com.fenvovel.maitai.response", responseParams);
        activity.setResult(0, intent);
        activity.finish();
        // Once the result is set and the activity is finishing, System.exit(0) ends the whole
        // process, so code after a call to sendResponse does not run.
        System.exit(0);
    }
    @Override
    public final void handleInvocation()
        throws MaitaiException
    {
        String url = null;
        if(activity.getIntent() != null && activity.getIntent().getData() != null){
            Uri uri = activity.getIntent().getData();
            url = uri.toString();
        }
        // short links are expanded before parsing
        if(url != null && url.toLowerCase().startsWith("http://short.example"))
            url = BrowserKeyHandler.resolveUrl(url);
        // A blank or missing intent URI falls back to the REQUEST_URI extra; a non-blank data URI
        // is never replaced.
        if(url == null || url.trim().length() == 0){
            Bundle bundle = activity.getIntent().getExtras();
            url = bundle != null ? bundle.getString("REQUEST_URI") : null;
        }
        if(url == null){
            AppContext.getInstance().getMaitaiClient().getController().sendResponse();
            throw new MaitaiException("Invocation is null");
        }
        InvocationManager.getInstance().setInvocation(url);
        String action = InvocationManager.getInstance().getAction();
        HashMap params = new HashMap();
        // Actions are compared without case, and only these four ask the entry plugin for login;
        // every invocation gets maitai=true.
        if("navTo".equalsIgnoreCase(action) || "directions".equalsIgnoreCase(action) || "map".equalsIgnoreCase(action) || "search".equalsIgnoreCase(action)){
            params.put("maitai_need_login", "true");
        }
        params.put("maitai", "true");
        EntryPluginController.getInstance().handleEntry(params);
    }
}
