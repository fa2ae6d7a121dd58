package ZenneVia;

/**
 * The syntax a SqlWriter follows: how it quotes names.
 */
public final class SyntaxRules {
    private final char openQuote;
    private final char closeQuote;

    public SyntaxRules(char openQuote, char closeQuote) {
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
    }

    // the quoted name, the closing quote doubled inside
    public String quoteName(String name) {
        String close = String.valueOf(closeQuote);
        return openQuote + name.replace(close, close + close) + closeQuote;
    }
}
