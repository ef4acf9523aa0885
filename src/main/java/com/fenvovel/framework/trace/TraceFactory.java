package com.fenvovel.framework.trace;

public interface TraceFactory {

    public void start();

	/* creates trace loggers for trace targets */

    public TraceLogger createLogger(TraceTarget targetName, int configId, String settings[]);

}
