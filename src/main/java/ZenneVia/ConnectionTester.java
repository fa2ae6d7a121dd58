package ZenneVia;

/**
 * smartsheetadoTestConnection (Sys_Connect): an authenticated request for the token's user. Without a
 * token the command's own error is raised; a token the API refuses gives the API's error.
 */
public class ConnectionTester extends BaseCommand implements CommandListener, ResultListener {

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        // Fills props and baseUrl, so it must run before either is read.
        init(ctx);
        props.set("url", baseUrl + "users/me");
        props.set("requesttype", "GET");
        props.set("jsonPath", "/json");
        // A refused token or a failed request raises its error from here; returning means the
        // connection works.
        ctx.execute(new JsonRestDataSource(), props, this);
    }

    // the user's row: the connection works; the test outputs no rows
    @Override
    public void processItem(ParameterSource item) {
    }

    @Override
    public String getName() {
        return null;
    }
}
