package ZenneVia;

import java.math.BigDecimal;

/**
 * Puts the LIMIT and OFFSET of each query of a statement in the form the engine applies to the rows the
 * provider pages in: whole numbers of rows. A constant expression (LIMIT 5 * 2) becomes its value, worked
 * out with the connection's functions; OFFSET 0 goes; a negative or fractional count is an error. A
 * parameter stays (its value may change from one execution to the next), once its bound value is checked.
 */
public class OffsetNormalizer {
    private final DataConnection connection;

    public OffsetNormalizer(DataConnection connection) {
        this.connection = connection;
    }

    public void normalize(Query query) throws Exception {
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof QueryBlock) {
                    QueryBlock block = (QueryBlock) node;
                    block.setLimit(rows(block.getLimit(), "LIMIT"));
                    SqlExpression offset = rows(block.getOffset(), "OFFSET");
                    // A literal OFFSET 0 is dropped. A parameter stays even when bound to 0, since
                    // the next execution may bind another value. After rows the literal is a whole
                    // number, so BigDecimal parses it.
                    block.setOffset(offset instanceof SqlLiteral && !((SqlLiteral) offset).isParameter()
                            && new BigDecimal(offset.getValue().asString("")).signum() == 0 ? null : offset);
                }
                return super.visitNode(node);
            }
        }.visitNode(query.getStatement());
    }

    // the count as a whole-number literal (a parameter as it is); null stays null
    private SqlExpression rows(SqlExpression e, String clause) throws Exception {
        // An unbound parameter has no value to check yet, so it is left as it is.
        if (e == null || (e instanceof SqlLiteral && ((SqlLiteral) e).isParameter() && e.getValue() == null)) {
            return e;
        }
        Object value;
        if (e instanceof SqlLiteral) {
            value = e.getValue() == null ? null : e.getValue().getValue();
        } else {
            FunctionResolver resolver = connection != null ? connection.getFunctionResolver() : new FunctionResolver();
            FunctionEvaluator evaluator = resolver.resolve(e);
            // Only expressions that can be worked out without rows pass, e.g. 5 * 2. A column
            // reference is refused.
            if (!evaluator.canPreEvaluate()) {
                throw ErrorFactory.create("The {0} value {1} is not a constant.", clause, e);
            }
            value = evaluator.evaluate(new DefaultExecutionContext(connection, null, null), null);
        }
        BigDecimal count;
        try {
            // trim lets " 10 " pass. A null value becomes "null", which does not parse and so is
            // refused.
            count = new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            throw ErrorFactory.create("The {0} value {1} is not a number of rows.", clause, e);
        }
        // stripTrailingZeros lets 10.00 pass as 10 and 1E+1 (scale -1) pass as 10. 2.5 has scale 1
        // and is refused, and so is -1.
        if (count.signum() < 0 || count.stripTrailingZeros().scale() > 0) {
            throw ErrorFactory.create("The {0} value {1} is not a number of rows.", clause, e);
        }
        // A bound parameter passes the check but stays a parameter.
        if (e instanceof SqlLiteral && ((SqlLiteral) e).isParameter()) {
            return e;
        }
        // The count is whole here, so toBigInteger is exact: 1E+1 gives "10".
        return new SqlLiteral(DataType.NUMBER, count.toBigInteger().toString());
    }
}
