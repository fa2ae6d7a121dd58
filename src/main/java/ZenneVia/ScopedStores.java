package ZenneVia;

/** Holds a global and a local store and selects between them. */
class ScopedStores
{
  public boolean useGlobal;
  public boolean useLocal;
  public KeyStoreHandle globalStore;
  public KeyStoreHandle localStore;
  public GlobalCertStore globalCertStore;
  public LocalCertStore localCertStore;
  public Connection2 connection;

  public static byte[] sharedKey = null;

  public ScopedStores()
  {
  }

  /** Get the global or local store, as requested. */
  public KeyStoreHandle select(String element)
  {
    if (element != null && element.equalsIgnoreCase("GLOBAL"))
      return globalStore;
    return localStore;
  }
}
