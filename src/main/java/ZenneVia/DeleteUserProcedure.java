package ZenneVia;

/**
 * Deletes a Smartsheet user and optionally removes them from sharing or
 * transfers their sheets.
 */
public class DeleteUserProcedure implements CommandListener, ResultListener {

    /**
     * Written by processItem while reader.execute runs, and read only after that call returns.
     */
    private boolean success;

    /** Issues the DELETE request with optional transfer parameters from the caller. */
    @Override
    public void execute(RequestContext reader) throws ProcedureException {

        // Prepare the parameters for the HTTP request
        ParameterSource params = reader.getParameters();
        ParameterSource inputs = reader.getInputs();
        // Caller inputs are merged into the request parameters first, so the lookups below also
        // see them.
        ParameterSource.copy(inputs, params, false);

        String userId = params.get("UserId");
        String urlFormat = "{0}users/{1}";
        String url = StringUtils.format(urlFormat, new String[] { BaseCommand.getRegionUrl(reader), userId });
        UrlBuilder urlBuilder = new UrlBuilder(url);

        // Absent flags default to false, so each query parameter is added only when its flag is
        // true.
        boolean removeFromSharing = StringUtils.toBoolean(params.get("RemoveFromSharing"), false);
        if (removeFromSharing) urlBuilder.addParameter("removeFromSharing", "true");

        boolean transferOwnership = StringUtils.toBoolean(params.get("TransferOwnership"), false);
        if (transferOwnership) urlBuilder.addParameter("transferSheets", "true");

        String transferTo = params.get("TransferTo");
        // TransferTo is accepted only together with TransferOwnership=true. Otherwise the
        // procedure fails before any request is sent.
        if (!StringUtils.isNullOrEmpty(transferTo)) {
            if (transferOwnership) {
                urlBuilder.addParameter("transferTo", transferTo);
            }
            else {
                throw ErrorFactory.create("Invalid configuration for executing the 'DeleteUser' stored procedure. The 'TransferTo' parameter can only be used when the 'TransferOwnership' parameter is set to true.");
            }
        }

        params.set("url", urlBuilder.toString());
        params.set("requesttype", "DELETE");
        params.set("jsonPath", "/json");

        // Execute the HTTP request and retrieve the response.
        reader.execute(new JsonRestDataSource(), params, this);

        // Output the result of the procedure.
        reader.getOutput().clear("*");

        // Reports false unless processItem saw a SUCCESS message, including when the response
        // produced no items.
        reader.setOutput("Success", StringUtils.toStringValue(this.success));

        // Tell the engine to finalize the row.
        reader.finish();
    }

    /** Parses the response to capture the simple success/failure message. */
    @Override
    public void processItem(ParameterSource props) throws ProcedureException {
        // The delete succeeded when the message is SUCCESS.
        this.success = StringUtils.isEqual(props.get("message"), "SUCCESS");
    }

    @Override
    public String getName() {
        return null;
    }

}
