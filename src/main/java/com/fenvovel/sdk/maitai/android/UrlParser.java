/*
 * Turns an invocation URL into a Vector of two-element String arrays, each holding a name and a
 * value, and looks values up in that Vector. parse adds a scheme entry, then an action entry, then
 * one entry per query pair. getParam returns the value of the first entry with a given key, and
 * getValues returns all such values in order, so repeated keys are kept.
 */
package com.fenvovel.sdk.maitai.android;

import com.fenvovel.sdk.maitai.InvocationParser;

import java.net.URLDecoder;
import java.util.Vector;

public final class UrlParser implements InvocationParser{
    static UrlParser instance;
    @Override
    public final String getParam(Vector params, String key){
        String value = null;
        int count;
        String[] pair;
        if(params == null){
            count = 0;
        } else{
            count = params.size();
        }
        for(int i = 0;i < count;i++){
            pair = (String[])params.elementAt(i);
            // A null key matches nothing, so the result is null; it is also null when params is
            // null or empty.
            if(key != null && key.equals(pair[0])){
                value = pair[1];
                break;
            }
        }
        return value;
    }
    // Splits a URI into scheme, action and key/value pairs of its query
    @Override
    public final Vector parse(String url){
        Vector params = new Vector();
        String decoded;
        try{
            // The whole URL is decoded before it is split, so %26 and %3D act as separators just
            // like & and =. If decoding throws, the raw text is parsed instead.
            decoded = URLDecoder.decode(url, "UTF-8");
        } catch(Exception exception){
            decoded = url;
        }
        int schemeEnd = decoded.indexOf("://");
        int sep = 3;
        // Without "://", the first ':' ends the scheme; with neither, the result is an empty
        // Vector.
        if(schemeEnd == -1){
            schemeEnd = decoded.indexOf(":");
            sep = 1;
        }
        if(schemeEnd != -1){
            String schemePair[] = new String[2];
            schemePair[0] = "scheme";
            schemePair[1] = decoded.substring(0, schemeEnd);
            params.addElement(schemePair);
            int queryStart = decoded.indexOf('?', schemeEnd);
            String action;
            // With no '?', the action is empty and the text after the scheme's colon is scanned as
            // the query; for example, "app:a=1" gives query "a=1" and key a with value 1.
            if(queryStart == -1){
                queryStart = schemeEnd;
                action = "";
            } else{
                action = decoded.substring(schemeEnd + sep, queryStart);
            }
            String actionPair[] = new String[2];
            actionPair[0] = "action";
            actionPair[1] = action;
            params.addElement(actionPair);
            String query = decoded.substring(queryStart + 1);
            int next = 0;
            while(next != -1 && next < query.length() - 1){
                String pair;
                int amp = query.indexOf('&', next);
                if(amp == -1){
                    pair = query.substring(next);
                    next = query.length();
                } else{
                    pair = query.substring(next, amp);
                    next = amp + 1;
                }
                int eq = pair.indexOf('=');
                // Segments without '=' are dropped; key and value are trimmed.
                if(eq != -1){
                    String key = pair.substring(0, eq).trim();
                    String value = pair.substring(eq + 1).trim();
                    String keyValue[] = new String[2];
                    keyValue[0] = key;
                    keyValue[1] = value;
                    params.addElement(keyValue);
                }
            }
        }
        return params;
    }
    @Override
    public final Vector getValues(Vector params, String key){
        int count;
        Vector values = new Vector();
        String[] pair;
        if(params == null){
            count = 0;
        } else{
            count = params.size();
        }
        for(int i = 0;i < count;i++){
            pair = (String[])params.elementAt(i);
            if(key != null && key.equals(pair[0])){
                values.addElement(pair[1]);
            }
        }
        return values;
    }
}
