package ZenneVia;

/**
 * A message the component wrappers hand to their engine: a code, a text (or bytes) and two more texts,
 * as each wrapper names them (flags/delimiters/options, type/key/category, level/component/process, ...).
 */
public class TextMessage {
    public final int code;
    public final String text;
    public final byte[] data;
    public final String arg1;
    public final String arg2;

    public TextMessage(String text) {
        this(0, text, null, null);
    }

    public TextMessage(int code, String text, String arg1, String arg2) {
        this.code = code;
        this.text = text;
        this.data = null;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public TextMessage(int code, byte[] data, String arg1, String arg2) {
        this.code = code;
        this.text = null;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
