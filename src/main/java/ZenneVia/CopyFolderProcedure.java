/*
 * Checks that the four required parameters are given, then builds a POST to the folder's copy
 * endpoint with optional query flags and a JSON body, and runs it through the JSON REST data
 * source. processItem records the response's result code and new id in the two fields, and execute
 * reads them right after the request to output a single row.
 */
package ZenneVia;

/**
 * Copies a folder into a folder or workspace (CopyFolder): POST folders/{id}/copy.
 */
public class CopyFolderProcedure implements CommandListener, ResultListener {
    private boolean success = false;
    private String resultId;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String folderId = params.get("FolderId");
        String newName = params.get("NewName");
        String destinationType = params.get("DestinationType");
        String destinationId = params.get("DestinationId");
        if (StringUtils.isNullOrEmpty(folderId) || StringUtils.isNullOrEmpty(newName)
                || StringUtils.isNullOrEmpty(destinationType) || StringUtils.isNullOrEmpty(destinationId)) {
            throw ErrorFactory.create("You must specify all the required parameters ('FolderId', 'NewName', 'DestinationType', "
                    + "'DestinationId') to execute the 'CopyFolder' stored procedure.");
        }
        BaseCommand.validateAllowedValues(ctx, "CopyFolder");
        UrlBuilder url = new UrlBuilder(StringUtils.format("{0}folders/{1}/copy", new String[] { BaseCommand.getRegionUrl(ctx), folderId }));
        for (String name : new String[] { "Include", "Exclude", "SkipRemap" }) {
            if (!StringUtils.isNullOrEmpty(params.get(name))) {
                // Each given option becomes a query parameter whose name starts lower case, e.g.
                // SkipRemap becomes skipRemap; empty options are left out.
                url.addParameter(Character.toLowerCase(name.charAt(0)) + name.substring(1), params.get(name));
            }
        }
        JsonBuilder body = new JsonBuilder();
        body.set("/json/destinationType", destinationType, JsonTreeNode.STRING);
        // Unlike the other two fields, destinationId is set without the STRING type.
        body.set("/json/destinationId", destinationId);
        body.set("/json/newName", newName, JsonTreeNode.STRING);
        params.set("url", url.toString());
        params.set("requesttype", "post");
        params.set("postdata", body.toString());
        params.set("jsonPath", "/json");
        ctx.execute(new JsonRestDataSource(), params, this);
        // Clears every value of the output row, so only Success and Id are set when finish()
        // outputs it.
        ctx.getOutput().clear("*");
        ctx.setOutput("Success", StringUtils.toStringValue(success));
        ctx.setOutput("Id", resultId);
        ctx.finish();
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // Success holds only when resultCode is exactly "0"; if the response gives no row, success
        // stays false and Id stays null.
        success = StringUtils.isEqual(item.get("resultCode"), "0");
        resultId = item.get("result_id");
    }

    @Override
    public String getName() {
        return null;
    }
}
