package ZenneVia;

/**
 * A checked exception: callers must catch or declare it.
 */
public class ProtocolException extends Exception {
    /**
     * Construct a new ProtocolException.
     */
    public ProtocolException() {
        super();
    }

    /**
     * Construct a new ProtocolException with the given message.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
