/*
 * An attribute map that also holds the current and previous state numbers and an active flag.
 */
package com.fenvovel.flow;

public abstract class FlowStateBase extends AttributeMap {
  public int currentState;

  public int previousState = 5;

  public boolean active = true;

  void deactivate() {
    active = false;
  }
}
