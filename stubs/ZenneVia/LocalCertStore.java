// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a session's
// certificate store (a field of ScopedStores; nothing else of it is used).
package ZenneVia;

public class LocalCertStore {
}
