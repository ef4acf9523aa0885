package com.fenvovel.serverproxy.wrapper;

/**
 * The account settings as the browser controller sees them (AccountInfo implements it).
 */
public interface ServerDescriptor extends ServerAddress {

  int getPriority();

}
