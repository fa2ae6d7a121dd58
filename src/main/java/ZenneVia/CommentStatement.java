package ZenneVia;

/**
 * A MySQL executable comment sent as a statement, as mysqldump writes them (/*!40101 SET NAMES utf8 ...);
 * the text is what stands between the delimiters, from the '!' on.
 */
final class CommentStatement extends QueryNode {
    private final String text;

    public CommentStatement(String text) {
        super(null);
        this.text = text;
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("/*").append(text).append("*/");
    }

    @Override
    public Object clone() {
        return new CommentStatement(text);
    }
}
