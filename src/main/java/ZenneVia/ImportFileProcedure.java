/*
 * Imports a CSV or XLSX file as a new sheet and, when asked, deletes older sheets of the same
 * name. execute checks the parameters, reads the file bytes, POSTs them and copies the new sheet's
 * fields from the JSON reply. With Overwrite it then lists the container's sheets page by page
 * through JsonRestDataSource, passing itself as the listener, so processItem collects into
 * sameName the ids whose name equals sheetName. That field must be set before the listing runs.
 * Each collected id except the new one is then deleted, and Success reports whether the reply
 * carried an id.
 */
package ZenneVia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a CSV or XLSX file as a new sheet (ImportFile): POST [folders|workspaces/{id}/]sheets/import
 * with the file (the Content stream, else the file at FileName) as the body. With Overwrite, the
 * container's other sheets of that name are deleted once the new one exists.
 */
public class ImportFileProcedure implements CommandListener, ResultListener {
    // the sheets of the container named as the new sheet
    private final List<String> sameName = new ArrayList<String>();
    /**
     * Set by execute and read by processItem while the container's sheets are listed.
     */
    private String sheetName;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        sheetName = params.get("SheetName");
        String fileName = params.get("FileName");
        String folderId = params.get("FolderId");
        String workspaceId = params.get("WorkspaceId");
        boolean overwrite = StringUtils.toBoolean(params.get("Overwrite"), false);
        if (StringUtils.isNullOrEmpty(sheetName) || StringUtils.isNullOrEmpty(fileName)) {
            throw ErrorFactory.create("You must specify the 'SheetName' and 'FileName' parameters to execute the 'ImportFile' stored procedure.");
        }
        if (!StringUtils.isNullOrEmpty(folderId) && !StringUtils.isNullOrEmpty(workspaceId)) {
            throw ErrorFactory.create("Invalid configuration for executing the stored procedure. "
                    + "Only one of the '{0}' and '{1}' parameters can be specified.", "FolderId", "WorkspaceId");
        }
        // A FolderId of "7" gives "folders/7/", a WorkspaceId of "3" gives "workspaces/3/", and
        // neither gives "", so the import posts to the root sheets/import.
        String container = !StringUtils.isNullOrEmpty(folderId) ? "folders/" + folderId + "/"
                : !StringUtils.isNullOrEmpty(workspaceId) ? "workspaces/" + workspaceId + "/" : "";
        // The sheet listing below is addressed under the container, so Overwrite without FolderId
        // or WorkspaceId is refused before anything is sent.
        if (overwrite && container.isEmpty()) {
            throw ErrorFactory.create("Invalid configuration for executing the 'ImportFile' stored procedure. "
                    + "The 'Overwrite' parameter requires the 'FolderId' or the 'WorkspaceId' parameter.");
        }
        // The extension is matched without regard to case: "Data.XLSX" becomes "data.xlsx" and
        // gets the spreadsheetml content type. Any other extension fails before the file is read.
        String lower = fileName.toLowerCase();
        String type = lower.endsWith(".csv") ? "text/csv"
                : lower.endsWith(".xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : null;
        if (type == null) {
            throw ErrorFactory.create("Only CSV and XLSX files can be imported: {0}", fileName);
        }
        byte[] content;
        // A Content stream takes precedence over the file on disk. In that case FileName only
        // decides the content type.
        InputStream stream = (InputStream) ctx.getAttribute("stream:Content");
        try {
            content = stream != null ? stream.readAllBytes() : Files.readAllBytes(Paths.get(fileName));
        } catch (IOException | RuntimeException e) {
            throw ErrorFactory.wrap(e, "The file " + fileName + " could not be read: " + e);
        }

        UrlBuilder url = new UrlBuilder(BaseCommand.getRegionUrl(ctx) + container + "sheets/import");
        url.addParameter("sheetName", sheetName);
        url.addParameter("headerRowIndex", params.get("HeaderRowIndex"));
        url.addParameter("primaryColumnIndex", params.get("PrimaryColumnIndex"));
        ResponseSettings settings = new ResponseSettings(params, SheetHelper.getHttpSettings(ctx));
        settings.setAuthorization("Bearer " + params.get("accesstoken"));
        settings.setUrl(url.toString());
        settings.setContent(content, type);
        HttpRequest req = new HttpRequest(settings);
        String result;
        // The request is closed in the finally block, even when send throws.
        try {
            result = new HttpClient().send(req, "POST");
        } finally {
            req.close();
        }
        JsonDocument document = new JsonDocument();
        document.setConfig("StringProcessingOptions=3");
        document.parse(result);
        ParameterSource sheet = ctx.createResult();
        String[][] outputs = { { "Id", "id" }, { "Name", "name" }, { "AccessLevel", "accessLevel" }, { "Permalink", "permalink" } };
        for (String[] output : outputs) {
            // Each output comes from /json/result/<field>, and an empty or missing value is stored
            // as null. A reply without an id leaves newId null, which skips Overwrite and reports
            // Success as false.
            document.setPath("/json/result/" + output[1]);
            sheet.set(output[0], StringUtils.isNullOrEmpty(document.getValue()) ? null : document.getValue());
        }
        String newId = sheet.get("Id");

        if (overwrite && newId != null) {
            // the container's sheets, page by page
            String lastKey = null;
            // Each page uses a fresh data source, and its getLastKey gives the token of the next
            // page. The first request passes a null lastKey, and the loop stops when the key comes
            // back null or empty.
            do {
                JsonRestDataSource ds = new JsonRestDataSource();
                ParameterSource list = ctx.createResult();
                // Copies the caller's parameters, such as the access token, and then overrides
                // url, requesttype and jsonPath. Clearing postdata keeps any body the caller gave
                // out of the GET.
                ParameterSource.copy(params, list, true);
                UrlBuilder children = new UrlBuilder(BaseCommand.getRegionUrl(ctx) + container + "children");
                children.addParameter("childrenResourceTypes", "sheets");
                children.addParameter("lastKey", lastKey);
                list.set("url", children.toString());
                list.set("requesttype", "GET");
                list.set("jsonPath", "/json/data");
                list.set("UseTokenPagination", "true");
                list.clear("postdata");
                ctx.execute(ds, list, this);
                lastKey = ds.getLastKey();
            } while (!StringUtils.isNullOrEmpty(lastKey));
            for (String id : sameName) {
                // The new sheet already has the target name and appears in the listing, so its id
                // is skipped to keep it.
                if (!id.equals(newId)) {
                    ParameterSource delete = ctx.createResult();
                    ParameterSource.copy(params, delete, true);
                    delete.set("url", BaseCommand.getRegionUrl(ctx) + "sheets/" + id);
                    delete.set("requesttype", "DELETE");
                    delete.set("jsonPath", "/json");
                    ctx.execute(new JsonRestDataSource(), delete, this);
                }
            }
        }
        // Whatever the output holds is cleared before the new sheet's fields are copied into it.
        ctx.getOutput().clear("*");
        ParameterSource.copy(sheet, ctx.getOutput(), true);
        ctx.setOutput("Success", StringUtils.toStringValue(newId != null));
        ctx.finish();
    }

    // a sheet of the container: kept when it has the new sheet's name
    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // Items without an id are ignored; the others are kept when their name matches the
        // imported sheet's name.
        if (item.get("id") != null && StringUtils.isEqual(item.get("name"), sheetName)) {
            sameName.add(item.get("id"));
        }
    }

    @Override
    public String getName() {
        return null;
    }
}
