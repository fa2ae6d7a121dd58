// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the result of a
// command that gives no rows.
package ZenneVia;

public class EmptyResult implements ExecutionResult {
}
