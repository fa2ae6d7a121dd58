package ZenneVia;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Writes statements as SQL text the parser reads back. Names are quoted when they are not plain words or
 * are keywords; string literals double their quotes.
 */
public class SqlWriter {
    private static final Pattern SIMPLE_NAME = Pattern.compile("[A-Za-z_#][A-Za-z0-9_#$]*");

    private final StringBuilder text;
    private final SqlWriterOptions options = new SqlWriterOptions();
    private SyntaxRules syntax = SyntaxProfiles.STANDARD.getRules();

    public SqlWriter(StringBuilder text) {
        this.text = text;
    }

    // a writer of the standard profile
    public static SqlWriter create() {
        return new SqlWriter(new StringBuilder());
    }

    // the profile name
    public String getName() {
        return "Standard";
    }

    // an empty writer of the same profile and options
    public SqlWriter copy() {
        SqlWriter copy = new SqlWriter(new StringBuilder());
        copy.syntax = syntax;
        copy.options.setInlineLiterals(options.isInlineLiterals());
        return copy;
    }

    public void setSyntax(SyntaxRules syntax) {
        this.syntax = syntax;
    }

    public SqlWriterOptions getOptions() {
        return options;
    }

    public void write(QueryNode node) {
        node.toSql(this);
    }

    public String getText() {
        return text.toString();
    }

    public SqlWriter append(String s) {
        text.append(s);
        return this;
    }

    // a name, quoted when needed
    public SqlWriter appendName(String name) {
        text.append(isSimpleName(name) ? name : syntax.quoteName(name));
        return this;
    }

    // names in parentheses, each quoted when needed: "(a, [b c])"
    public SqlWriter appendNames(List<String> names) {
        text.append("(");
        for (int i = 0; i < names.size(); i++) {
            text.append(i > 0 ? ", " : "");
            appendName(names.get(i));
        }
        text.append(")");
        return this;
    }

    // a string literal: s in single quotes, its quotes doubled
    static String quoteString(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    static boolean isSimpleName(String name) {
        return SIMPLE_NAME.matcher(name).matches() && !SqlTokenizer.isReserved(name);
    }

    public void writeExpression(SqlExpression e) {
        e.toSql(this);
    }

    // writes e, in parentheses when it binds less tightly than minPrecedence
    void writeOperand(SqlExpression e, int minPrecedence) {
        boolean parenthesize = e.precedence() < minPrecedence;
        text.append(parenthesize ? "(" : "");
        e.toSql(this);
        text.append(parenthesize ? ")" : "");
    }

    void writeList(List<? extends SqlExpression> items) {
        for (int i = 0; i < items.size(); i++) {
            text.append(i > 0 ? ", " : "");
            items.get(i).toSql(this);
        }
    }

    // a literal as SQL; a parameter as ? or @name, or as its bound value with inline literals
    void writeLiteral(SqlLiteral literal) {
        TypedValue value = literal.getValue();
        if (literal.isParameter() && (!options.isInlineLiterals() || value == null)) {
            text.append(literal.getName());
            return;
        }
        if (value == null || value.getValue() == null || value.getDataType() == DataType.NULL) {
            text.append("NULL");
            return;
        }
        String s = value.asString("");
        switch (value.getDataType()) {
            case NUMBER:
                text.append(s);
                break;
            case BOOLEAN:
                text.append(s.toUpperCase());
                break;
            case DATETIME:
                text.append("{ts ").append(quoteString(s)).append("}");
                break;
            default:
                text.append(quoteString(s));
        }
    }
}
