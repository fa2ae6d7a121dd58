// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the listener of
// its system variables.
package ZenneVia;

/**
 * Told of each change of a system variable.
 */
public interface VariableListener {

    void onChanged(String variable, String value);
}
