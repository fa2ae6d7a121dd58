/*
 * Deletes a sheet through a REST DELETE to the region's sheets/{Id} URL after checking that Id is
 * given. The request runs with this object as listener: processItem sets success from the
 * response's message, then execute clears every output and writes that flag as Success.
 */
package ZenneVia;

/**
 * Deletes a sheet (DeleteSheet): DELETE sheets/{id}.
 */
public class DeleteSheetProcedure implements CommandListener, ResultListener {
    /**
     * Stays false if the request yields no item, so Success reports false.
     */
    private boolean success = false;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        if (StringUtils.isNullOrEmpty(params.get("Id"))) {
            throw ErrorFactory.create("You must specify the 'Id' parameter to execute the 'DeleteSheet' stored procedure.");
        }
        params.set("url", StringUtils.format("{0}sheets/{1}", new String[] { BaseCommand.getRegionUrl(ctx), params.get("Id") }));
        params.set("requesttype", "DELETE");
        params.set("jsonPath", "/json");
        ctx.execute(new JsonRestDataSource(), params, this);
        ctx.getOutput().clear("*");
        ctx.setOutput("Success", StringUtils.toStringValue(success));
        ctx.finish();
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        success = StringUtils.isEqual(item.get("message"), "SUCCESS");
    }

    @Override
    public String getName() {
        return null;
    }
}
