package com.fenvovel.navservice.logger;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Log writing to a local file
 */
public class FileLogger extends Logger {

	private static String logPath = "sdcard/navservice/log.txt";
	private static final OutputStream nullStream = new NullOutputStream();

	private PrintStream printStream = null;

	/**
	 * Constructs FileLogger with input context for creating print stream
	 * from it. If the file can't be opened, messages are discarded.
	 * 
	 * @param context object for creating stream
	 */
	public FileLogger(Context context) {
		OutputStream os = nullStream;
		try {
			os = new FileOutputStream(logPath);
		} catch (Exception e) {}
		printStream = new PrintStream(os);
	}

	/**
	 * Invoked after the logger is created.
	 */
	@Override
	public final void start() {}

	/**
	 * Logs a message to the output stream
	 * 
	 * @param msg to be written
	 */
	@Override
	public final void log(String msg) {
		printStream.println(msg);
		printStream.flush();
	}

	/**
	 * Closes the log file; later messages are discarded.
	 */
	@Override
	public final void rotate() {
		printStream.close();
		printStream = new PrintStream(nullStream);
	}

}
