/*
 * Hands out resource bundles and string formatters through a lazily created shared instance. open
 * builds a ResourceBundleImpl, whose constructor loads the bundle files when needed. createStrings
 * wraps a ResourceStore in a LocaleFormatter. shutdown clears the static reference.
 */
package com.fenvovel.res;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;

public class ResourceFactoryImpl
         implements ResourceFactory {
  protected static volatile ResourceFactory instance = null;
  protected static Object lock = new Object();

  /**
   * The volatile field is checked once outside the lock and again inside it, so concurrent first
   * calls create a single factory. Both fields are protected, so a subclass can install its own
   * instance.
   */
  public static ResourceFactory getInstance() {
    ResourceFactory result = instance;
    if(result == null) {
      synchronized(lock) {
        result = instance;
        if(result == null) {
          result = new ResourceFactoryImpl();
          instance = result;
        }
      }
    }
    return result;
  }

  @Override
  public ResourceStore open(
           String bundleName,
           ByteMap propertyStore,
           ByteMap binaryStore,
           ObjectStore imageCache,
           String path,
           DataFactory dataFactory,
           Connection connection) {
    // The path argument is passed as the bundle's locale, which forms the middle directory of
    // /global/<locale>/<name>.
    return new ResourceBundleImpl(bundleName, propertyStore, binaryStore,
             imageCache, path, dataFactory, connection);
  }

  @Override
  public final StringResource createStrings(
           int unitIndex,
           ResourceStore resourceStore) {
    // Each call rebuilds LocaleFormatter's static label arrays from this store, which affects
    // every existing formatter too.
    return new LocaleFormatter(unitIndex, resourceStore);
  }

  @Override
  public void shutdown() {
    // Later getInstance calls create a new factory; bundles already opened are not closed.
    instance = null;
  }
}
