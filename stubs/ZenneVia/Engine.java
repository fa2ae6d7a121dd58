// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the engine that
// serves one connection (ListenerBase.createEngine). No member of it is used.
package ZenneVia;

public abstract class Engine {
}
