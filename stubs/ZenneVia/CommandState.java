// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the state its
// commands share (DatabaseCommandBase). No member of it is used.
package ZenneVia;

public class CommandState {
}
