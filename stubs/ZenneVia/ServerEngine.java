// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): an engine with
// the stores of its variables. It keeps what it is given.
package ZenneVia;

public abstract class ServerEngine extends Engine {
    private ScopedStores stores;

    public void setStores(ScopedStores stores) {
        this.stores = stores;
    }
}
