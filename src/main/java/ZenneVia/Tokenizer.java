package ZenneVia;

import java.util.StringTokenizer;

/** A StringTokenizer that can be started again on another text. */
class Tokenizer {
    private StringTokenizer tokens = new StringTokenizer("");

    public void reset(String text, String delimiters) {
        tokens = new StringTokenizer(text == null ? "" : text, delimiters);
    }

    public boolean hasMoreTokens() {
        return tokens.hasMoreTokens();
    }

    public String nextToken() {
        return tokens.nextToken();
    }
}
