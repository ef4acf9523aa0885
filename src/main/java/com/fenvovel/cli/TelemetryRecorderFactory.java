/*
 * Hands out one lazily created factory, guarded by double-checked locking on a volatile field; its
 * createCli builds a single TelemetryRecorder on the first call and returns that same recorder
 * afterwards.
 */
package com.fenvovel.cli;

import com.fenvovel.framework.cli.CliFactory;
import com.fenvovel.framework.cli.CliListener;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;

/**
 * Singleton factory that lazily creates one shared
 * {@link TelemetryRecorder}.
 */
public final class TelemetryRecorderFactory implements CliFactory {

  private static volatile CliFactory instance;
  private static CliListener recorder;
  private static Object lock = new Object();

  public static CliFactory getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new TelemetryRecorderFactory();
        }
      }
    }
    return instance;
  }

  @Override
  public final CliListener createCli(DataFactory dataFactory, ByteMap recordSink) {
    // Later calls return the first recorder and ignore the factory and sink they pass.
    if (recorder == null) {
      recorder = new TelemetryRecorder(dataFactory, recordSink);
    }
    return recorder;
  }

}
