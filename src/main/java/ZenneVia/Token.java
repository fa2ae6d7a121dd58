package ZenneVia;

/**
 * One token of SQL text.
 */
public final class Token {
    public static final Token PERIOD = new Token(TokenType.Operator, ".", -1);

    public final TokenType type;
    // the token text, without quotes for strings and quoted names
    public final String text;
    // the offset of the token in the SQL text
    public final int offset;

    public Token(TokenType type, String text, int offset) {
        this.type = type;
        this.text = text;
        this.offset = offset;
    }

    // a name, quoted or not
    public boolean isName() {
        return type == TokenType.Identifier || type == TokenType.QuotedIdentifier;
    }

    // true when this is the keyword or symbol s (case-insensitive); strings and quoted names never match
    public boolean is(String s) {
        if (type == TokenType.Str || type == TokenType.QuotedIdentifier || type == TokenType.End
                || type == TokenType.Comment) {
            return false;
        }
        return text.equalsIgnoreCase(s);
    }

    public boolean isEnd() {
        return type == TokenType.End;
    }

    @Override
    public String toString() {
        return type == TokenType.End ? "end of statement" : "'" + text + "'";
    }
}
