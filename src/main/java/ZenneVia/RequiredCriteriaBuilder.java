/*
 * Builds filter criteria from a table's required columns, returning the same list for both read
 * and CUD requests. The data provider argument is not used.
 */
package ZenneVia;

public class RequiredCriteriaBuilder implements CriteriaProvider, AsyncCriteriaProvider {

    @Override
    public ArgList<SqlExpression> getRequiredCriteria(DataProvider ds, QueryContext context, QueryNode node) throws Exception {
        return collectRequiredFields(context, node);
    }

    @Override
    public ArgList<SqlExpression> getCudCriteria(DataProvider ds, QueryContext context, QueryNode node) throws Exception {
        return collectRequiredFields(context, node);
    }

    private static ArgList<SqlExpression> collectRequiredFields(QueryContext context, QueryNode node) throws Exception {
        TableContext tableContext = node.getTable();
        // Columns are looked up by the node's table schema, name and alias.
        ColumnInfo[] columns = context.getColumns(tableContext.getSchema(), tableContext.getName(), tableContext.getAlias());
        ArgList<SqlExpression> requiredColumns = new ArgList<>();
        ColumnInfo[] columnArray = columns;
        int count = columns.length;

        for (int i = 0; i < count; ++i) {
            ColumnInfo column = columnArray[i];
            String columnName = column.getName();
            // A column qualifies when it is flagged required or its requiredInCUDCriteria
            // attribute is true. A missing attribute counts as false.
            if (column.isRequired()
                    || StringUtils.toBoolean(column.getAttribute("other:requiredInCUDCriteria"), false)) {
                // Each qualifying column becomes a bare column reference, in the order the context
                // returned them.
                requiredColumns.add(new ColumnRef(columnName));
            }
        }

        return requiredColumns;
    }
}
