/*
 * Runs one of three move operations picked from OBJECTS by operationName. It checks the needed
 * ids, builds a JSON body and points the request at the resource's move URL, then sends it through
 * JsonRestDataSource with this object as listener. processItem records whether the reply's
 * resultCode is "0", and execute reports that as the Success output.
 */
package ZenneVia;

/**
 * Moves a sheet, folder or dashboard into a folder or workspace (MoveSheet, MoveFolder, MoveDashboard):
 * POST {sheets|folders|sights}/{id}/move.
 */
public class MoveObjectProcedure implements CommandListener, ResultListener {
    // operationName -> the resource and the parameter holding its id
    private static final String[][] OBJECTS = {
        { "MoveSheet", "sheets", "SheetId" },
        { "MoveFolder", "folders", "FolderId" },
        { "MoveDashboard", "sights", "DashboardId" },
    };
    private boolean success = false;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String operation = params.get("operationName");
        // Only the first entry whose name matches (ignoring case) runs; a name that matches none
        // falls through to the unsupported-operation error.
        for (String[] object : OBJECTS) {
            if (!StringUtils.equalsIgnoreCase(object[0], operation)) {
                continue;
            }
            String id = params.get(object[2]);
            String destinationType = params.get("DestinationType");
            String destinationId = params.get("DestinationId");
            if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(destinationType) || StringUtils.isNullOrEmpty(destinationId)) {
                throw ErrorFactory.create("You must specify all the required parameters ('{0}', 'DestinationType', 'DestinationId') "
                        + "to execute the '{1}' stored procedure.", object[2], operation);
            }
            JsonBuilder body = new JsonBuilder();
            body.set("/json/destinationType", destinationType, JsonTreeNode.STRING);
            body.set("/json/destinationId", destinationId);
            // For MoveFolder with FolderId 42, the URL is the region URL followed by
            // folders/42/move.
            params.set("url", StringUtils.format("{0}{1}/{2}/move", new String[] { BaseCommand.getRegionUrl(ctx), object[1], id }));
            params.set("requesttype", "post");
            params.set("postdata", body.toString());
            params.set("jsonPath", "/json");
            ctx.execute(new JsonRestDataSource(), params, this);
            // This clear runs after the request, so whatever the request left in the output is
            // dropped before Success is set.
            ctx.getOutput().clear("*");
            ctx.setOutput("Success", StringUtils.toStringValue(success));
            ctx.finish();
            return;
        }
        throw ErrorFactory.create("The operation {0} is not supported.", operation);
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // The last item decides; if no item arrives, success keeps its initial false and the
        // output is false.
        success = StringUtils.isEqual(item.get("resultCode"), "0");
    }

    @Override
    public String getName() {
        return null;
    }
}
