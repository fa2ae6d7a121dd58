package ZenneVia;

/**
 * A literal with an alias in the select list: 'x' AS name.
 */
public class AliasedLiteral extends SqlLiteral {

    public AliasedLiteral(String alias, SqlLiteral literal) {
        super(literal.getValue());
        this.alias = alias;
    }
}
