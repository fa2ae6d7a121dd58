/*
 * Checks the call's parameters, builds the upload endpoint and hands the request to
 * JsonRestDataSource with this object as its result listener. The success field links the two
 * halves: execute reads it after ctx.execute returns, so only items passed to processItem before
 * then count. The procedure's output is then cut down to a single Success value.
 */
package ZenneVia;

/**
 * Uploads a file as an attachment of a sheet, row or comment (UploadAttachment: POST
 * sheets/{S}[/rows/{R}|/comments/{C}]/attachments) or as a new version of a file attachment
 * (UploadAttachmentVersion: POST sheets/{S}/attachments/{A}/versions), from FilePath or the Content
 * stream, as a multipart form through JsonRestDataSource.
 */
public class AttachmentUploadCommand implements CommandListener, ResultListener {
    /**
     * Stays false unless an item reports SUCCESS; if several items arrive, the last one decides.
     */
    private boolean success = false;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String sheetId = params.get("SheetId");
        String rowId = params.get("RowId");
        String commentId = params.get("CommentId");
        String attachmentId = params.get("AttachmentId");
        boolean version = StringUtils.equalsIgnoreCase(params.get("objectType"), "attachmentVersion");
        // && binds tighter than ||, so this fails when SheetId is missing, or when a version
        // upload lacks AttachmentId.
        if (StringUtils.isNullOrEmpty(sheetId) || version && StringUtils.isNullOrEmpty(attachmentId)) {
            throw ErrorFactory.create("You must specify the 'SheetId' parameter{0} to execute the stored procedure.",
                    version ? " and the 'AttachmentId' parameter" : "");
        }
        // Giving neither RowId nor CommentId is allowed and targets the sheet itself.
        if (!StringUtils.isNullOrEmpty(rowId) && !StringUtils.isNullOrEmpty(commentId)) {
            throw ErrorFactory.create("Invalid configuration for executing the stored procedure. "
                    + "Only one of the '{0}' and '{1}' parameters can be specified.", "RowId", "CommentId");
        }
        String url = BaseCommand.getRegionUrl(ctx) + "sheets/" + sheetId;
        if (version) {
            url += "/attachments/" + attachmentId + "/versions";
        } else {
            // With RowId 5 this gives .../sheets/S/rows/5/attachments, and with neither id
            // .../sheets/S/attachments; a version upload ignores both ids.
            url += (!StringUtils.isNullOrEmpty(rowId) ? "/rows/" + rowId : !StringUtils.isNullOrEmpty(commentId) ? "/comments/" + commentId : "")
                    + "/attachments";
        }
        params.set("url", url);
        params.set("requesttype", "FileUpload");
        params.set("jsonPath", "/json");
        ctx.execute(new JsonRestDataSource(), params, this);
        // Clears every output so that Success is the only value returned.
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
