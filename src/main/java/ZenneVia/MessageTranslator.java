package ZenneVia;

/**
 * Gives the text to show for a message of a segment (a group of messages).
 */
public interface MessageTranslator {
    String translate(String segment, String value);
}
