package com.fenvovel.framework.comm;

/**
 * Represents a connection opened for a request.
 * 
 */
public interface Connection {}
