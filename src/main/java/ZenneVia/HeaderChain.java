package ZenneVia;

/**
 * Header: the first row of a sheet holds the column names (SheetColumnsReader names the columns
 * after it), so it is not one of the table's rows.
 */
public class HeaderChain extends RowHandler {

    public HeaderChain() {
        super(null);
    }

    @Override
    public void processRow(ParameterSource row) throws ProcedureException {
        super.processRow(row);
        // rowNumber is compared as the text "1". Only that row is marked SKIP, and it still passes
        // on to the handlers after this one.
        if ("1".equals(row.get("rowNumber"))) {
            row.set(SKIP, "true");
        }
    }
}
