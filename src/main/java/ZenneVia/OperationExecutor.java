package ZenneVia;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * smartsheetadoExecuteOperation: sets up a procedure's request, then runs the class its operationName
 * names. The parameters get the script's inputs, then the connection's settings and token
 * (SmartsheetAuthConfigurer) and the API's error paths, where the caller gave none; a value outside an
 * input's values list is refused; the text given for a stream input (Content) becomes the stream
 * "stream:<name>" the operation reads.
 */
public class OperationExecutor implements ResultListener {
    private final ResultListener operation;
    private final TableInfo procedure;

    public OperationExecutor(ResultListener operation, TableInfo procedure) {
        this.operation = operation;
        this.procedure = procedure;
    }

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        // The script's inputs go in without overwrite, so a value already in the parameters is
        // kept.
        ParameterSource.copy(ctx.getInputs(), params, false);
        for (ColumnInfo c : procedure.getColumnSet().getColumns()) {
            String value = params.get(c.getName());
            String values = c.getAttribute("values");
            // An empty or absent value is not checked against the values list.
            if (!StringUtils.isNullOrEmpty(value) && values != null && !StringUtils.listContains(values, value, true)) {
                throw ErrorFactory.create("'{0}' is not a valid option for the '{1}' parameter. The eligible options are: {2}.",
                        value, c.getName(), values);
            }
            // A stream input leaves the parameters once it becomes stream:<name>, so the operation
            // reads it only as a stream. The text is encoded as UTF-8.
            if (value != null && StringUtils.toBoolean(c.getAttribute("streaminput"), false)) {
                ctx.setAttribute("stream:" + c.getName(), new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
                params.clear(c.getName());
            }
        }
        // The settings are built apart and copied without overwrite, so a setting the caller
        // already gave, e.g. its own error paths, wins.
        ParameterSource settings = ctx.createResult();
        settings.set("operationName", params.get("operationName"));
        SmartsheetAuthConfigurer.configure(ctx, settings, (DataConnection) ctx.getAttribute("connection"));
        ResponseSettings.configure(settings, BaseCommand.JSON_ERROR_PATHS, BaseCommand.JSON_ERROR_CODE_PATHS,
                BaseCommand.errorCodePaths, BaseCommand.ignoredErrorCodes, "EQUALS", null, null, "json");
        ParameterSource.copy(settings, params, false);
        operation.execute(ctx);
    }

    @Override
    public String getName() {
        return operation.getName();
    }
}
