/*
 * Updates one sheet over REST. execute checks the parameters, builds a JSON body from Name and the
 * two settings aggregates, and sends it as a PUT to sheets/{Id} under the region URL. It passes
 * itself as the listener, so processItem records from the reply's resultCode whether the update
 * succeeded. execute then writes that flag as the only output, Success.
 */
package ZenneVia;

/**
 * Renames a sheet or changes its user and project settings (UpdateSheet): PUT sheets/{id}.
 */
public class UpdateSheetProcedure implements CommandListener, ResultListener {
    private boolean success = false;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String name = params.get("Name");
        String userSettings = params.get("UserSettingsAggregate");
        String projectSettings = params.get("ProjectSettingsAggregate");
        if (StringUtils.isNullOrEmpty(params.get("Id"))) {
            throw ErrorFactory.create("You must specify the 'Id' parameter to execute the 'UpdateSheet' stored procedure.");
        }
        // Any one of the three is enough; the check treats null and empty text alike.
        if (StringUtils.isNullOrEmpty(name) && StringUtils.isNullOrEmpty(userSettings) && StringUtils.isNullOrEmpty(projectSettings)) {
            throw ErrorFactory.create("Invalid configuration for executing the 'UpdateSheet' stored procedure. At least one of the "
                    + "'Name', 'UserSettingsAggregate' and 'ProjectSettingsAggregate' parameters must be specified.");
        }
        JsonBuilder body = new JsonBuilder();
        // Omitting nulls keeps parameters that were not given out of the body, rather than sending
        // them as JSON nulls.
        body.setOmitNulls(true);
        body.set("/json/name", name, JsonTreeNode.STRING);
        // The settings use RAW, not STRING, so their text goes into the body as JSON and not as a
        // quoted string.
        body.set("/json/userSettings", userSettings, JsonTreeNode.RAW);
        body.set("/json/projectSettings", projectSettings, JsonTreeNode.RAW);
        // With Id 42, the URL is the region URL followed directly by sheets/42; no separator is
        // inserted between them.
        params.set("url", StringUtils.format("{0}sheets/{1}", new String[] { BaseCommand.getRegionUrl(ctx), params.get("Id") }));
        params.set("requesttype", "PUT");
        params.set("postdata", body.toString());
        params.set("jsonPath", "/json");
        // The request settings are written into the same ParameterSource first, because execute
        // reads them from it.
        ctx.execute(new JsonRestDataSource(), params, this);
        ctx.getOutput().clear("*");
        ctx.setOutput("Success", StringUtils.toStringValue(success));
        ctx.finish();
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // Each item overwrites the flag, so the last item processed decides Success.
        success = StringUtils.isEqual(item.get("resultCode"), "0");
    }

    @Override
    public String getName() {
        return null;
    }
}
