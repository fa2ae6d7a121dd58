package ZenneVia;

import java.util.concurrent.ExecutorService;

/** Holds a global and a local store and selects between them. */
class ScopedStores
{
  public boolean globalFlag;
  public boolean localFlag;
  public KeyStoreHandle globalStore;
  public KeyStoreHandle localStore;
  public GlobalCertStore globalCertStore;
  public LocalCertStore localCertStore;
  public DataConnection connection;
  public ExecutorService events;
  public CatalogSet catalogs;

  public static byte[] sharedKey = null;

  public ScopedStores()
  {
  }

  /** Get the global or local store, as requested. */
  public KeyStoreHandle select(String element)
  {
    // Only "GLOBAL", in any letter case, selects the global store. Null or any other value gives
    // the local store.
    if (element != null && element.equalsIgnoreCase("GLOBAL"))
      return globalStore;
    return localStore;
  }
}
