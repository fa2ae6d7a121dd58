/*
 * Records one column equality between two tables as four fields fixed at construction, with no
 * behaviour beyond the getters.
 */
package ZenneVia;

/**
 * An equi-join edge: table.leftColumn equals rightTable.rightColumn, rightTable being the joined table.
 */
public class JoinColumn {
    private final TableContext table;
    private final String leftColumn;
    /**
     * rightTable and rightColumn form the joined side, read back through getRightTable and
     * getRightColumn.
     */
    private final TableContext rightTable;
    private final String rightColumn;

    public JoinColumn(TableContext table, String leftColumn, TableContext rightTable, String rightColumn) {
        this.table = table;
        this.leftColumn = leftColumn;
        this.rightTable = rightTable;
        this.rightColumn = rightColumn;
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

    public String getRightColumn() {
        return rightColumn;
    }
}
