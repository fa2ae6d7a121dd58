/*
 * Contract for an operator over two SQL expressions: matches tests a pair, and combine builds one
 * expression from them.
 */
package ZenneVia;

public interface ValueOperator {
    boolean matches(SqlExpression left, SqlExpression right);

    SqlExpression combine(SqlExpression left, SqlExpression right);
}
