/*
 * Builds the search URL, runs a JSON REST request and gets back each item under /json/results
 * through processItem, which joins the item's contextData values into one ContextData text.
 * execute has to run first, since it stores the context that processItem finishes on.
 */
package ZenneVia;

/**
 * Searches the account (SearchEverything: GET search) or one sheet (SearchSheet: GET search/sheets/{id});
 * each result is a row (ContextData: its context as a JSON array).
 */
public class SearchProcedure implements CommandListener, ResultListener {
    private RequestContext context;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        context = ctx;
        ParameterSource params = ctx.getParameters();
        String sheetId = params.get("SheetId");
        boolean sheet = StringUtils.equalsIgnoreCase(params.get("operationName"), "SearchSheet");
        // Query is always required, and SheetId only for SearchSheet; only in that case does the
        // message name SheetId.
        if (StringUtils.isNullOrEmpty(params.get("Query")) || sheet && StringUtils.isNullOrEmpty(sheetId)) {
            throw ErrorFactory.create("You must specify the 'Query' parameter{0} to execute the stored procedure.",
                    sheet ? " and the 'SheetId' parameter" : "");
        }
        UrlBuilder url = new UrlBuilder(BaseCommand.getRegionUrl(ctx) + (sheet ? "search/sheets/" + sheetId : "search"));
        url.addParameter("query", params.get("Query"));
        // ModifiedSince is only sent on the account-wide search.
        if (!sheet && !StringUtils.isNullOrEmpty(params.get("ModifiedSince"))) {
            url.addParameter("modifiedSince", params.get("ModifiedSince"));
        }
        params.set("url", url.toString());
        params.set("jsonPath", "/json/results");
        ctx.execute(new JsonRestDataSource(), params, this);
    }

    // the result's members are the outputs (Text, ObjectType, ObjectId, ParentObject*) by name
    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        StringBuilder data = new StringBuilder();
        // For two values a and b this gives [qa,qb], where qa and qb are their JsonBuilder.quote
        // forms; with no values ContextData is null.
        for (int i = 0; i < item.count("contextData"); i++) {
            data.append(i == 0 ? "[" : ",").append(JsonBuilder.quote(item.get("contextData", i)));
        }
        item.clear("contextData");
        item.set("ContextData", data.length() == 0 ? null : data.append("]").toString());
        // finish is called once for each result item.
        context.finish();
    }

    @Override
    public String getName() {
        return null;
    }
}
