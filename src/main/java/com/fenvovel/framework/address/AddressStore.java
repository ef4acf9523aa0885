package com.fenvovel.framework.address;

import java.util.Vector;

/**
 * Collection of Address entries and AddressKey items. The contains and find methods take a type
 * string to narrow the match.
 */
public interface AddressStore
{
   public boolean containsAddress( Address addr, String type );

   public void addAddress( Address addr );

   public void addItem( AddressKey item );

   public void addItemAt( AddressKey item, boolean front );

   public boolean containsItem( AddressKey item, String type );

   public boolean containsName( String itemName );

   public Vector getItems();

   public Vector getEntries();

   public Vector findEntries( String type, boolean countOnly );

   public void replaceAllWith( Vector entriesToReplace, Vector addresses, boolean replaceType );

   public void replaceAll( Vector entriesToBeReplaced, Vector addresses );

   public void clear();

   public void sync();

   public void commit();

   public Vector getOtherEntries();

   public default void add( Address addr ) {
      addAddress( addr );
   }

   // The names below are the ones the callers use for the methods above.

   // Drops the category entry with the key's label, or marks it deleted (addItemAt).
   public default void remove( AddressKey item, boolean commit ) {
      addItemAt( item, commit );
   }

   // The categories, without the built-in "Received Addresses" one.
   public default Vector getAllAddresses() {
      return getOtherEntries();
   }

   public default Vector getFavoriteStops() {
      return getEntries();
   }

   public default Vector getRecentStops() {
      return getItems();
   }

   public default void clearStops() {
      clear();
   }
}
