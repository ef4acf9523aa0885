package com.fenvovel.serverproxy.wrapper;

/**
 * The account settings as SoftKeyBar sees them (AccountInfo implements it).
 */
public interface ServerAddress {

  String getName();

}
