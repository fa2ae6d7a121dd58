// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a command of a
// session (DatabaseCommandBase).
package ZenneVia;

public interface DatabaseCommand {

    ExecutionResult execute(ExecutionRequest request) throws Exception;
}
