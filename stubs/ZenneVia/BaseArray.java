// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the base of its
// arrays of elements (ColumnArray). No member of it is used.
package ZenneVia;

public abstract class BaseArray {
}
