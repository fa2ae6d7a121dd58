package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * coreCreateSchema (CreateSchema): writes the definition of a table or view as an rsb:script (.rsd): its
 * rsb:info with the table's attributes and a column element for each column with its attributes, then
 * a block for each method with the op the procedure's script names (_input.getop, ...). It goes to the
 * file FileName, else to the stream "stream:FileStream", else to the output FileData in base64.
 */
public class SchemaFileWriter implements ResultListener {
    // method -> the script input naming its op
    private static final String[][] METHODS = { { "GET", "_input.getop" }, { "POST", "_input.postop" },
        { "MERGE", "_input.mergeop" }, { "DELETE", "_input.deleteop" } };
    // the column attributes a definition has (besides other:*); a sheet's column has IsKey and IsReadOnly for key and readonly
    private static final String[] COLUMN_ATTRIBUTES = { "xs:type", "key", "readonly", "required", "description", "desc",
        "columnsize", "references", "values", "default" };
    // the table attributes a sheet or report of the account is read with
    private static final String[] TABLE_ATTRIBUTES = { "OTHER:VIEWID", "OTHER:OBJECTTYPE", "other:isStaticTable" };

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        // From here on, the inputs are read through params.
        ParameterSource.copy(ctx.getInputs(), params, false);
        DataConnection connection = (DataConnection) ctx.getAttribute("connection");
        String name = params.get("TableName");
        TableInfo table = StringUtils.isNullOrEmpty(name) ? null : SheetHelper.getTableInfo(connection, name, false);
        // A procedure has no .rsd, so it is reported as a missing table, the same as an empty or
        // unknown name.
        if (table == null || table.isProcedure()) {
            throw ErrorFactory.create("The table {0} does not exist.", name);
        }
        StringBuilder rsd = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\" "
                + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
        rsd.append("  <rsb:info title=").append(quote(table.getName())).append(" description=").append(quote(table.getDescription()));
        for (String attribute : TABLE_ATTRIBUTES) {
            if (table.get(attribute) != null) {
                rsd.append(' ').append(attribute).append('=').append(quote(table.get(attribute)));
            }
        }
        rsd.append(">\n");
        for (ColumnInfo c : SheetHelper.getSheetInfo(connection, table.getName()).getColumns()) {
            rsd.append("    <").append(StringUtils.defaultIfNull(c.getAttribute("element"), "attr")).append(" name=").append(quote(c.getName()));
            // A column without its own xs:type gets type, key and readonly from the sheet's
            // attributes, defaulting to string, false and false. A column with xs:type brings its
            // own through the loop below.
            if (c.getAttribute("xs:type") == null) {
                rsd.append(" xs:type=").append(quote(StringUtils.defaultIfNull(c.getAttribute("DataTypeName"), "string")));
                rsd.append(" key=").append(quote(StringUtils.defaultIfNull(c.getAttribute("IsKey"), "false")));
                rsd.append(" readonly=").append(quote(StringUtils.defaultIfNull(c.getAttribute("IsReadOnly"), "false")));
            }
            for (Map.Entry<String, String> a : c.getAttributes().entrySet()) {
                // Attribute names match in any case, and so does the other: prefix.
                if (StringUtils.isAnyOf(COLUMN_ATTRIBUTES, a.getKey(), true) || a.getKey().toLowerCase().startsWith("other:")) {
                    rsd.append(' ').append(a.getKey()).append('=').append(quote(a.getValue()));
                }
            }
            rsd.append(" />\n");
        }
        rsd.append("  </rsb:info>\n");
        for (String[] method : METHODS) {
            // A method block is written only for an op given as a non-empty value. For example,
            // setting only _input.getop gives only a GET block.
            if (!StringUtils.isNullOrEmpty(params.get(method[1]))) {
                rsd.append("  <rsb:script method=\"").append(method[0]).append("\"><rsb:call op=").append(quote(params.get(method[1])))
                        .append(" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>\n");
            }
        }
        byte[] data = rsd.append("</rsb:script>\n").toString().getBytes(StandardCharsets.UTF_8);

        // The outputs are cleared first, so only FileData (when used) and Result come out.
        ctx.getOutput().clear("*");
        String fileName = params.get("FileName");
        OutputStream stream = (OutputStream) ctx.getAttribute("stream:FileStream");
        // FileName takes precedence over the stream, and the stream over the FileData output.
        if (!StringUtils.isNullOrEmpty(fileName)) {
            FileHelper.saveContent(ctx, data, fileName, FileHelper.REPLACE, true);
        } else if (stream != null) {
            try {
                stream.write(data);
                stream.flush();
            } catch (IOException e) {
                throw SqlExceptions.wrap(e);
            }
        } else {
            ctx.setOutput("FileData", StringUtils.encodeBytes(data));
        }
        ctx.setOutput("Result", "Success");
        ctx.finish();
    }

    private static String quote(String value) {
        String v = StringUtils.defaultIfNull(value, "");
        // "&" is replaced first so the entities added after it are not escaped again. For example,
        // a<b becomes "a&lt;b", not "a&amp;lt;b".
        return "\"" + v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"";
    }

    @Override
    public String getName() {
        return null;
    }
}
