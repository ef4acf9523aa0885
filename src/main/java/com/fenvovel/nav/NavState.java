package com.fenvovel.nav;

/**
 * Navigation state shared by the guidance and the moving map.
 */
public final class NavState {
  /**
   * Set by the moving map when it starts navigation: from then on, before any step was announced,
   * a step is announced only once its route data is there.
   */
  public static boolean active;

  private NavState() {
  }
}
