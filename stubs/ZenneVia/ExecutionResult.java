// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the result of a
// command.
package ZenneVia;

public interface ExecutionResult {
}
