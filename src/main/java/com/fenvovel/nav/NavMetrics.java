package com.fenvovel.nav;

/**
 * Factory for navigation sessions. It is also the shared AdMetricsSink
 * instance.
 * 
 */
public final class NavMetrics implements com.fenvovel.framework.admetrics.AdMetricsSink {
  private static Object lock = new Object();

  private static volatile com.fenvovel.framework.admetrics.AdMetricsSink instance = null;

  private NavMetrics() {
  }

  /**
   * retrieves the shared instance, creating it if needed.
   * 
   * @return AdMetricsSink.
   * @see #flush()
   */
  public static com.fenvovel.framework.admetrics.AdMetricsSink getInstance() {
    // Lazily creates one shared instance; the second check under the lock stops two threads from
    // each creating one.
    com.fenvovel.framework.admetrics.AdMetricsSink result = instance;
    if (result == null) {
      synchronized (lock) {
        result = instance;
        if (result == null) {
          result = new NavMetrics();
          instance = result;
        }
      }
    }
    return result;
  }

  /**
   * creates an instance of NavigationSession.
   * 
   * @param audio - the provider in charge of audio.
   * @param data - the provider in charge of data.
   * @param preferences - the provider in charge of preferences.
   * @return NavigationSession, never null.
   */
  public static com.fenvovel.framework.nav.NavigationSession createNavigator(
      com.fenvovel.framework.audio.rule.AudioRuleProvider audio,
      com.fenvovel.framework.data.DataFactory data,
      com.fenvovel.framework.preference.PreferenceSource preferences) {
    // Builds a new session on every call.
    return new com.fenvovel.framework.nav.NavigationSession(audio, data, preferences);
  }

  /**
   * drops the shared instance.
   */
  @Override
  public final void reset() {
    // The next getInstance creates a fresh instance.
    instance = null;
  }

}
