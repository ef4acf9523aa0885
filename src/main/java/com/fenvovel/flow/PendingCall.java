/*
 * Holds a return code and callback attributes that finishTransition passes to the parent's
 * handleRequest.
 */
package com.fenvovel.flow;

final class PendingCall {
  int code;
  AttributeMap callback;

  PendingCall(FlowNode returnAddr, int returnCode, AttributeMap callback) {
    this.code = returnCode;
    this.callback = callback;
  }
}
