package ZenneVia;

/**
 * Receives the characters TextWriter decodes from a response body.
 */
public interface ResponseListener {

    void onCharacters(char[] text, int offset, int count) throws Exception;
}
