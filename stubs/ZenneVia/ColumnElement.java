// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a column
// definition it sends (ColumnArray). No member of it is used.
package ZenneVia;

public class ColumnElement {
}
