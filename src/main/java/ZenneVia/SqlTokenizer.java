/*
 * Turns SQL text into a token list once, in the constructor, and then serves that list to the
 * parsers through a cursor. tokenize scans left to right, skipping whitespace and comments and
 * appending typed tokens with their start offsets. A successful scan always ends the list with an
 * End token whose offset is the text length. current, lookAhead and next never go past that End
 * token, so parsers can keep peeking at the end without an index error; expect, consumeIf and
 * readPhrase are built on them. Scan and parse errors are both ProcedureExceptions that carry
 * SYNTAX_ERROR and a character offset.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits SQL text into tokens and walks them for the parsers: current() is the token under the cursor,
 * next() consumes it. Comments are skipped, except MySQL's executable comments.
 */
public class SqlTokenizer {
    // syntax error
    static final int SYNTAX_ERROR = 393217;

    // words that are never taken as an alias or a bare name
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CROSS", "DELETE", "DESC", "DISTINCT", "ESCAPE", "EXCEPT",
            "EXEC", "EXECUTE", "EXISTS", "FALSE", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INSERT",
            "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NATURAL", "NOT", "NULL", "OFFSET", "ON",
            "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "TRUE", "UNION", "UPDATE", "UPSERT", "USING",
            "VALUES", "WHERE", "WITH"));

    private final String sql;
    private final List<Token> tokens = new ArrayList<Token>();
    /**
     * The index of the current token; it stays inside the list because next() stops at the last
     * token.
     */
    private int position = 0;

    public SqlTokenizer(String sql) throws ProcedureException {
        this.sql = sql;
        tokenize();
    }

    static boolean isReserved(String word) {
        // The word is upper-cased before the lookup, so the check ignores case.
        return RESERVED.contains(word.toUpperCase());
    }

    // the token under the cursor (the end token once all are consumed)
    public Token current() {
        return tokens.get(position);
    }

    // the token n places after the cursor
    public Token lookAhead(int n) {
        // Positions past the list are clamped to its last token, End. For example, at position 2
        // in a list of 4 tokens, lookAhead(5) gives index min(7, 3) = 3.
        return tokens.get(Math.min(position + n, tokens.size() - 1));
    }

    // consumes the token under the cursor and returns it
    public Token next() {
        Token token = tokens.get(position);
        // The cursor stays on End once it gets there, so next() at the end returns End again
        // instead of failing.
        if (position < tokens.size() - 1) {
            position++;
        }
        return token;
    }

    // consumes the keyword or symbol s, or fails
    public Token expect(String s) throws ProcedureException {
        if (!current().is(s)) {
            throw error("expected " + s + " but found " + current());
        }
        return next();
    }

    // consumes the keyword or symbol s when it is under the cursor
    public boolean consumeIf(String s) {
        if (current().is(s)) {
            next();
            return true;
        }
        return false;
    }

    public boolean isAtEnd() {
        return current().isEnd();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // The value is not checked, so callers should pass a position they saved earlier with
        // getPosition.
        this.position = position;
    }

    // a syntax error at the token under the cursor
    public ProcedureException error(String message) {
        // The offset reported is the current token's, so an error at End reports the text length.
        return lexError(message, current().offset >= 0 ? current().offset : sql.length());
    }

    // consumes the first of the phrases (words separated by one space) that stands at the cursor and returns
    // it, or returns null
    public String readPhrase(String... phrases) {
        for (String phrase : phrases) {
            // A phrase matches only when each of its words matches the token at the same distance
            // from the cursor. The cursor moves only on a full match, and phrases are tried in
            // argument order, so the first one that matches wins.
            String[] words = phrase.split(" ");
            boolean match = true;
            for (int i = 0; i < words.length && match; i++) {
                match = lookAhead(i).is(words[i]);
            }
            if (match) {
                for (int i = 0; i < words.length; i++) {
                    next();
                }
                return phrase;
            }
        }
        return null;
    }

    private void tokenize() throws ProcedureException {
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                // A -- comment runs up to the newline, which the whitespace branch then skips;
                // without a newline it runs to the end of the text.
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                if (end < 0) {
                    throw lexError("unterminated comment", i);
                }
                if (i + 2 < n && sql.charAt(i + 2) == '!') {
                    tokens.add(new Token(TokenType.Comment, sql.substring(i + 2, end), i));
                }
                i = end + 2;
            } else if (c == '\'') {
                i = readQuoted(i, '\'', TokenType.Str);
            } else if (c == '"') {
                i = readQuoted(i, '"', TokenType.QuotedIdentifier);
            } else if (c == '`') {
                i = readQuoted(i, '`', TokenType.QuotedIdentifier);
            } else if (c == '[') {
                i = readQuoted(i, ']', TokenType.QuotedIdentifier);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                // A dot followed by a digit, as in .5, also starts a number.
                i = readNumber(i);
            } else if (isNameStart(c)) {
                int start = i;
                // Any run of leading @ stays in the identifier, but the name part stops at a dot.
                // So @@sys.x scans as @@sys, '.', x, which readVariable depends on.
                while (i < n && sql.charAt(i) == '@') {
                    i++;
                }
                while (i < n && isNamePart(sql.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(TokenType.Identifier, sql.substring(start, i), start));
            } else if (c == '(') {
                tokens.add(new Token(TokenType.Open, "(", i++));
            } else if (c == ')') {
                tokens.add(new Token(TokenType.Close, ")", i++));
            } else {
                // Two-character operators are checked first, so <= becomes one token and not <
                // followed by =.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
                    tokens.add(new Token(TokenType.Operator, two, i));
                    i += 2;
                } else if (",.;=<>+-*/%?{}".indexOf(c) >= 0) {
                    tokens.add(new Token(TokenType.Operator, String.valueOf(c), i++));
                } else {
                    // Any other character, such as a lone '!' or '&', is a syntax error at its own
                    // offset.
                    throw lexError("unexpected character '" + c + "'", i);
                }
            }
        }
        // Added even for empty or comment-only SQL, so current() always has a token to return.
        tokens.add(new Token(TokenType.End, "", n));
    }

    private static boolean isNameStart(char c) {
        // '#' and '$' may start a name, so #temp scans as one identifier; '@' may only lead.
        return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }

    // a quoted string or name; the closing quote doubled stands for itself; a #suffix right after a quoted name joins it
    private int readQuoted(int start, char close, TokenType type) throws ProcedureException {
        StringBuilder text = new StringBuilder();
        int i = start + 1;
        int n = sql.length();
        while (true) {
            if (i >= n) {
                // The error points at the opening quote, not at the end of the text.
                throw lexError("unterminated quoted text", start);
            }
            char c = sql.charAt(i);
            if (c == close) {
                // A doubled closing character stands for itself, so 'it''s' reads as it's and
                // [a]]b] reads as a]b.
                if (i + 1 < n && sql.charAt(i + 1) == close) {
                    text.append(c);
                    i += 2;
                    continue;
                }
                i++;
                break;
            }
            text.append(c);
            i++;
        }
        // Only names take the suffix, so "t"#1 becomes the single name t#1, while a string is
        // never extended.
        if (type == TokenType.QuotedIdentifier && i < n && sql.charAt(i) == '#') {
            while (i < n && isNamePart(sql.charAt(i))) {
                text.append(sql.charAt(i++));
            }
        }
        tokens.add(new Token(type, text.toString(), start));
        return i;
    }

    private int readNumber(int start) {
        int i = start;
        int n = sql.length();
        while (i < n && Character.isDigit(sql.charAt(i))) {
            i++;
        }
        if (i < n && sql.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(sql.charAt(i))) {
                i++;
            }
        }
        // An exponent is taken only when digits follow the e and an optional sign. In 2ex the e is
        // not part of the number and starts the identifier ex; in a trailing 1e the bound check
        // leaves the e as an identifier too.
        if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
            int j = i + 1;
            if (sql.charAt(j) == '+' || sql.charAt(j) == '-') {
                j++;
            }
            if (j < n && Character.isDigit(sql.charAt(j))) {
                i = j;
                while (i < n && Character.isDigit(sql.charAt(i))) {
                    i++;
                }
            }
        }
        tokens.add(new Token(TokenType.Number, sql.substring(start, i), start));
        return i;
    }

    // a syntax error at the offset
    static ProcedureException lexError(String message, int offset) {
        // For example, lexError("unterminated comment", 7) gives the text "Syntax error:
        // unterminated comment at position 7." with code SYNTAX_ERROR.
        return new ProcedureException(SYNTAX_ERROR, "Syntax error: " + message + " at position " + offset + ".");
    }
}
