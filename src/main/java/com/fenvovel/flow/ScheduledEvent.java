/*
 * A deferred notification that waits up to 30 sleeps of 100 ms while cancelling is set, then
 * notifies the target state's listeners with the stored code.
 */
package com.fenvovel.flow;

class ScheduledEvent implements Runnable {
  ScheduledEvent(int code, FlowState state) {
    this();
    this.delay = code;
    this.target = state;
  }

  @Override
  public void run() {
    int count = 0;
    while(FlowNode.cancelling == true && count < 30) {
      count++;
      try {
        Thread.sleep(100);
      } catch (InterruptedException ex) {}
    }
    target.notifyListeners(delay);
  }

  int delay;

  FlowState target;

  ScheduledEvent() {
  }
}
