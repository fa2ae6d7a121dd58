package ZenneVia;

import java.util.Map;

/**
 * The scan of one provider table: the query sent to the provider ("SELECT * FROM table [WHERE criteria]")
 * and the table's options (WITH (...) in the FROM clause, null when none).
 */
public class ScanPlan {
    private final QueryNode query;
    private final Map<String, String> options;

    public ScanPlan(QueryNode query, Map<String, String> options) {
        this.query = query;
        this.options = options;
    }

    public QueryNode getQuery() {
        return query;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
