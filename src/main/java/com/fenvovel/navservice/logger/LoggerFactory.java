package com.fenvovel.navservice.logger;

import android.content.Context;

import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.network.AndroidHttp;

/**
 * Logger factory responsible for creation one and only one instance of the
 * logger
 */
public abstract class LoggerFactory {

	private static byte logLevel = Config.debug ? (byte) 1 : (byte) 0;
	private static Logger instance = null;

	public static synchronized Logger getLogger(Context context) {
		if (instance == null) {
			instance = createLogger(context, logLevel);
			if (instance != null) {
				instance.setEnabled(Config.debug);
				instance.start();
			}
		}
		return instance;
	}

	private static synchronized Logger createLogger(Context context, byte logLevel) {
		Logger logger = null;
		try {
			if (logLevel == 2) {
				logger = new FileLogger(context);
			} else if (logLevel == 3) {
				AndroidHttp connection = new AndroidHttp("http://stageota.example/ota/logs/logServer.jsp:80", Logger.getNullLogger());
				logger = new NetworkLogger(connection);
			}else if (logLevel == 1) {
				logger = new SysOutLogger();
			}else if (logLevel == 4) {
				logger = new Logcat();
			} else {
				// None:
				logger = Logger.getNullLogger();
			}
		} catch (Exception e) {
			logger = Logger.getNullLogger();
		}
		return logger;
	}

}
