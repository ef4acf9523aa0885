/*
 * Android MaitaiClient. getController gives the AndroidMaitaiController singleton, and getParser
 * lazily creates and then reuses the package-shared UrlParser.instance. createSession returns a
 * new MaitaiSession on each call.
 */
package com.fenvovel.sdk.maitai.android;

import com.fenvovel.sdk.maitai.InvocationParser;
import com.fenvovel.sdk.maitai.MaitaiController;
import com.fenvovel.sdk.maitai.MaitaiClient;
import com.fenvovel.sdk.maitai.MaitaiSession;

public final class AndroidMaitaiFactory implements MaitaiClient{
    public static MaitaiClient instance;
    @Override
    public final MaitaiController getController(){
        return AndroidMaitaiController.getInstance();
    }
    @Override
    public final InvocationParser getParser(){
        InvocationParser parser;
        if(UrlParser.instance == null){
        	UrlParser.instance = new UrlParser();
        }
        parser = UrlParser.instance;
        return parser;
    }
    @Override
    public final MaitaiSession createSession()
    {
        return new MaitaiSession();
    }
}
