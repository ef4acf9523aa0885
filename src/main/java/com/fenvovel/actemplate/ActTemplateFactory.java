package com.fenvovel.actemplate;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.actemplate.TemplateCatalog;
import com.fenvovel.framework.actemplate.TemplateItem;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

/**
 * A lazily created shared factory. Each createTemplate call builds a new catalog.
 */
public final class ActTemplateFactory
  implements Account
{
  private static volatile ActTemplateFactory instance;
  private static Object lock = new Object();
  
  private ActTemplateFactory() {}
  
  public static ActTemplateFactory getInstance()
  {
    ActTemplateFactory factory = instance;
    if (factory == null) {
      synchronized (lock)
      {
        factory = instance;
        if (factory == null) {
          factory = new ActTemplateFactory();
          instance = factory;
        }
      }
    }
    return factory;
  }
  
  public static TemplateItem parseTemplate(DataBuffer data)
  {
    return ActTemplateParser.parse(data);
  }
  
  @Override
  public final TemplateCatalog createTemplate(ByteMap store, ConfigStore config, DataFactory dataFactory)
  {
    return new TemplateCatalog(store, config, dataFactory);
  }
  
  /**
   * The factory keeps no bytes of its own (createTemplate reads the store it is handed), so it has
   * none to give. MapTileCache, which is handed the application's account for its offline, online
   * and fallback tile bytes, takes null as a miss.
   */
  @Override
  public final byte[] getData()
  {
    return null;
  }
  
  @Override
  public final void reset()
  {
    // Only drops the shared reference. The next getInstance builds a new factory, while holders of
    // the old one keep using it.
    instance = null;
  }
}
