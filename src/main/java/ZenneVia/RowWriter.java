package ZenneVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The command of the smartsheetadoInsert and smartsheetadoUpdate ops. On a sheet: POST (INSERT) or PUT
 * (UPDATE, the row its WHERE names by RowId) sheets/{id}/rows with the row's cells and its place (ToTop,
 * ParentRowId, SiblingRowId, Indentation); INSERT / UPDATE ... SELECT (e.g. from a #TEMP table) sends the
 * query's rows as one batch and puts each row written into LastResultInfo (RowId, Success). On an Info_*
 * table whose script has POST / MERGE: the JSON of its insertxpath columns, posted to the resource its
 * values give, put to the row its WHERE names. Outputs the update count (@affectedrows) and the id of
 * the row written.
 */
public class RowWriter extends BaseCommand implements CommandListener, ResultListener {
    // the ids of the rows the response gives
    private final List<String> ids = new ArrayList<String>();

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        init(ctx);
        loadSheet(ctx);
        String operation = query.insertClause() != null ? "INSERT" : "UPDATE";
        // A SELECT under the INSERT or UPDATE makes this a batch, and the query's rows go out in
        // one request.
        boolean batch = (query.insertClause() != null ? query.insertClause().getQuery() : query.updateClause().getQuery()) != null;
        if (batch && staticTable) {
            throw ErrorFactory.create("{0} ... SELECT is only supported on sheets.", operation);
        }
        // A static table's UPDATE is a PUT to the row the WHERE names. Without a filter there is
        // no row to put to.
        if (staticTable && operation.equals("UPDATE") && !rowCache.isFiltered()) {
            throw ErrorFactory.create("The key of the row to update must be given in the WHERE clause.");
        }
        props.set("url", baseUrl + rowCache.getResourcePath());
        props.set("requesttype", operation.equals("INSERT") ? "POST" : "PUT");
        props.set("postdata", buildJson(batch, operation));
        props.set("jsonPath", "/json/result");
        // processItem collects every id under the result. A batch response gives one id for each
        // row written.
        props.add("elementmap:path", "/json/result/id");
        props.add("elementmap:name", "id");
        context.execute(new JsonRestDataSource(true), props, this);
        if (!batch) {
            // Rows of a static table are keyed by Id, and sheet rows by RowId.
            m_affectedRowsTable = staticTable ? "Id" : "RowId";
            // When the response gives no id, the affected row's id is null.
            m_affectedRowsId = ids.isEmpty() ? null : ids.get(0);
            sendAffectedRows();
            return;
        }
        List<ParameterSource> results = new ArrayList<ParameterSource>();
        for (String id : ids) {
            ParameterSource result = context.createResult();
            result.set("RowId", id);
            // Only rows whose id came back are listed, so Success is always "true" here.
            result.set("Success", "true");
            results.add(result);
        }
        SheetHelper.writeResults(new ColumnInfo[] { new ColumnInfo("RowId", Types.VARCHAR, 32), new ColumnInfo("Success", Types.VARCHAR, 8) },
                connection.getTableLookup(), results);
        context.setOutput("@affectedrows", StringUtils.fromInt(ids.size()));
        context.finish();
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // An item without an id is not counted, so @affectedrows counts only the rows the response
        // names.
        if (item.get("id") != null) {
            ids.add(item.get("id"));
        }
    }

    @Override
    public String getName() {
        return null;
    }
}
