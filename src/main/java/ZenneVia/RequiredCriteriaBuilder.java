package ZenneVia;

public class RequiredCriteriaBuilder implements CriteriaProvider, AsyncCriteriaProvider {

    @Override
    public ArgList<Expression> getRequiredCriteria(SourceContext ds, QueryContext context, QueryNode node) throws Exception {
        return collectRequiredFields(context, node);
    }

    @Override
    public ArgList<Expression> getCudCriteria(SourceContext ds, QueryContext context, QueryNode node) throws Exception {
        return collectRequiredFields(context, node);
    }

    private static ArgList<Expression> collectRequiredFields(QueryContext context, QueryNode node) throws Exception {
        TableContext tableContext = node.getTableContext();
        ColumnInfo[] columns = context.getColumns(tableContext.getSchema(), tableContext.getTable(), tableContext.getAlias());
        ArgList<Expression> requiredColumns = new ArgList<>();
        ColumnInfo[] columnArray = columns;
        int count = columns.length;

        for (int i = 0; i < count; ++i) {
            ColumnInfo column = columnArray[i];
            String columnName = column.getName();
            if (column.isRequired()
                    || StringUtils.toBoolean(column.getProperty("other:requiredInCUDCriteria"), false)) {
                requiredColumns.add(new ColumnRef(columnName));
            }
        }

        return requiredColumns;
    }
}
