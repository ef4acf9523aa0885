/*
 * Resolves an IntKey to its Display2 image or to its PropertyBag.
 */
package com.fenvovel.framework.ui;

public interface Lookup {
   public Display2 find(IntKey key);
   public PropertyBag getProperties(IntKey key);
}
