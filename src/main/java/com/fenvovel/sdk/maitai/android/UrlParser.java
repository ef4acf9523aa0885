package com.fenvovel.sdk.maitai.android;

import com.fenvovel.sdk.maitai.InvocationParser;

import java.net.URLDecoder;
import java.util.Vector;

/**
 * Holds parsed invocations as a Vector of two-element String arrays, {key, value}.
 */
public final class UrlParser implements InvocationParser{
    static UrlParser instance;
    @Override
    public final String getParam(Vector vector, String s){
        String s1 = null;
        int l;
        String[] as;
        if(vector == null){
            l = 0;
        } else{
            l = vector.size();
        }
        for(int i = 0;i < l;i++){
            as = (String[])vector.elementAt(i);
            if(s != null && s.equals(as[0])){
                s1 = as[1];
                break;
            }
        }
        return s1;
    }
    // Splits a URI into scheme, action and key/value pairs of its query
    @Override
    public final Vector parse(String s){
        Vector vector = new Vector();
        String s1;
        try{
            // The whole string is decoded before splitting, so an encoded '&' or '=' inside a
            // value also splits it.
            s1 = URLDecoder.decode(s, "UTF-8");
        } catch(Exception exception){
            s1 = s;
        }
        int i = s1.indexOf("://");
        int sep = 3;
        // Without "://", the first ':' is used. Without any colon the result is an empty Vector.
        if(i == -1){
            i = s1.indexOf(":");
            sep = 1;
        }
        if(i != -1){
            Vector vector1 = vector;
            String as[] = new String[2];
            as[0] = "scheme";
            as[1] = s1.substring(0, i);
            vector1.addElement(as);
            int j = s1.indexOf('?', i);
            String s3;
            if(j == -1){
                j = i;
                s3 = "";
            } else{
                s3 = s1.substring(i + sep, j);
            }
            Vector vector2 = vector;
            String as1[] = new String[2];
            as1[0] = "action";
            as1[1] = s3;
            vector2.addElement(as1);
            String s4 = s1.substring(j + 1);
            int k = 0;
            // Keys and values are trimmed. Segments without '=' are dropped, and repeated keys are
            // all kept in order. The loop stops while fewer than two characters remain, so a
            // one-character tail is ignored.
            while(k != -1 && k < s4.length() - 1){
                String s5;
                int l = s4.indexOf('&', k);
                if(l == -1){
                    s5 = s4.substring(k);
                    k = s4.length();
                } else{
                    s5 = s4.substring(k, l);
                    k = l + 1;
                }
                int i1 = s5.indexOf('=');
                if(i1 != -1){
                    String s6 = s5.substring(0, i1).trim();
                    String s7 = s5.substring(i1 + 1).trim();
                    String as2[] = new String[2];
                    as2[0] = s6;
                    as2[1] = s7;
                    vector.addElement(as2);
                }
            }
        }
        return vector;
    }
    @Override
    public final Vector getValues(Vector vector, String s){
        int l;
        Vector vector1 = new Vector();
        String[] as;
        if(vector == null){
            l = 0;
        } else{
            l = vector.size();
        }
        for(int i = 0;i < l;i++){
            as = (String[])vector.elementAt(i);
            if(s != null && s.equals(as[0])){
                vector1.addElement(as[1]);
            }
        }
        return vector1;
    }
}
