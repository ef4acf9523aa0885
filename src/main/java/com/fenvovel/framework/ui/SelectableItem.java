/*
 * A ListView2 subtype that adds no members of its own.
 */
package com.fenvovel.framework.ui;

public interface SelectableItem extends ListView2 {

}
