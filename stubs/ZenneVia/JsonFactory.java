// Stand-in for the outside JSON engine's parser factory; it hands on to Jackson's streaming parser.
package ZenneVia;

/**
 * Gives the parser factory JsonStreamFilter reads JSON text with.
 */
public class JsonFactory {

    public com.fasterxml.jackson.core.JsonFactory create() {
        return new com.fasterxml.jackson.core.JsonFactory();
    }
}
