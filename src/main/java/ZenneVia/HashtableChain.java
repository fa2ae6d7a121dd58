package ZenneVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sets the values of the table's mirrored columns (RowCache.getExtraFilters: the values the WHERE
 * gave them, which the API does not return) in every row.
 */
public class HashtableChain extends RowHandler {
    private final Hashtable values;

    public HashtableChain(RowHandler parent, Hashtable values) {
        super(parent);
        this.values = values;
    }

    @Override
    public void processRow(ParameterSource row) throws ProcedureException {
        // These values are set after the parent has handled the row, so they replace whatever it
        // set for those columns.
        super.processRow(row);
        for (Object e : values.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            // Every key and value must be a String, or the cast throws ClassCastException.
            row.set((String) entry.getKey(), (String) entry.getValue());
        }
    }
}
