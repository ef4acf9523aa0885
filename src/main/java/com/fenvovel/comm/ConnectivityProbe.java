package com.fenvovel.comm;

import com.fenvovel.framework.thread.Task;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background probe that opens a short-lived HTTP connection and
 * reports the elapsed time to {@link NetworkWarmer}, or marks the
 * attempt as failed.
 */
final class ConnectivityProbe implements Task {

  private boolean cancelled;
  private boolean running;

  String probeUrl = "http://probe.example";
  String probeMethod = "OPTIONS";

  ConnectivityProbe() {
    this.cancelled = false;
    this.running = false;
    // The servers setting (as ServerConfig reads it) points the default probe at the servers on
    // this machine; a route setting NETWORK_WARM_REQUEST_URL still replaces it.
    String servers = System.getProperty("com.fenvovel.app.android.servers");
    if (servers != null && servers.length() > 0) {
      this.probeUrl = "http://" + servers + "/";
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fenvovel.framework.thread.Task#stop()
   */
  @Override
  public final void stop() {
    this.cancelled = true;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fenvovel.framework.thread.Task#isRunning()
   */
  @Override
  public final boolean isRunning() {
    return this.running;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fenvovel.framework.thread.Task#run(int)
   */
  @Override
  public final void run(int startOffset) {
    InputStream inStream = null;
    HttpURLConnection conn = null;
    // the flags are only cleared when the probe ends without throwing
    boolean resetFlags = true;
    try {
      this.running = true;
      long start = System.currentTimeMillis();
      conn = (HttpURLConnection)(new URL(this.probeUrl)).openConnection();
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      conn.setRequestMethod(this.probeMethod);
      if (this.cancelled) {
        return;
      }
      inStream = conn.getInputStream();
      if (this.cancelled) {
        return;
      }
      while (inStream.read() != -1) {}
      if (this.cancelled) {
        return;
      }
      long elapsed = System.currentTimeMillis() - start;
      NetworkWarmer.getInstance().adjustInterval(elapsed);
    } catch (Exception exception) {
      resetFlags = false;
      NetworkWarmer.getInstance().markFailed();
      resetFlags = true;
    } catch (Throwable error) {
      resetFlags = false;
      throw error;
    }
    finally {
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (Exception ignore) {}
      }
      if (conn != null) {
        try {
          conn.disconnect();
        }
        catch (Exception ignore) {}
      }
      if (resetFlags) {
        this.running = false;
        this.cancelled = false;
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fenvovel.framework.thread.Task#isStopped()
   */
  @Override
  public final boolean isStopped() {
    return this.cancelled;
  }
}
