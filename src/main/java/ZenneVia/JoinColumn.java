package ZenneVia;

/**
 * An equi-join edge: table.leftColumn equals a column of rightTable, the joined table.
 */
public class JoinColumn {
    private final TableContext table;
    private final String leftColumn;
    private final TableContext rightTable;

    public JoinColumn(TableContext table, String leftColumn, TableContext rightTable) {
        this.table = table;
        this.leftColumn = leftColumn;
        this.rightTable = rightTable;
    }

    public TableContext getTable() {
        return table;
    }

    public String getLeftColumn() {
        return leftColumn;
    }

    public TableContext getRightTable() {
        return rightTable;
    }
}
