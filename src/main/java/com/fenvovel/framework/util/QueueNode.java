/*
 * Singly linked node that BlockingObjectQueue chains through next and reuses via its free list.
 */
package com.fenvovel.framework.util;

final class QueueNode {

    QueueNode next  = null;
    Object    value = null;

    QueueNode(BlockingObjectQueue blockingObjectQueue) { }

    
  @Override
  public final String toString() {
    if (value == null)
      return null;

    return value.toString();
  }
}
