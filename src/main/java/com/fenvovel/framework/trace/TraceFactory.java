package com.fenvovel.framework.trace;

public interface TraceFactory {

    public void reset();

	/* creates trace loggers for trace targets */

    public TraceLogger createLogger(TraceTarget targetName, int configId, String settings[]);

}
