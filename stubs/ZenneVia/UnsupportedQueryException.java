// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the error of a
// query it does not support.
package ZenneVia;

public class UnsupportedQueryException extends Exception {

    public UnsupportedQueryException(String message) {
        super(message);
    }
}
