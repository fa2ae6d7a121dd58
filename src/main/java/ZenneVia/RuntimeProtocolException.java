package ZenneVia;

/**
 * Carries an ApiException out of the client wrappers' methods, which declare no checked exceptions.
 */
public class RuntimeProtocolException extends RuntimeException {

    public RuntimeProtocolException(ApiException cause) {
        super(cause.getMessage(), cause);
    }
}
