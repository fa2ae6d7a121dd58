// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its server-wide
// certificate store (a field of ScopedStores; nothing else of it is used).
package ZenneVia;

public class GlobalCertStore {
}
