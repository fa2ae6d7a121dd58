package ZenneVia;

/**
 * Info_Attachments: the RowId or CommentId of an attachment, from the object it is attached to
 * (parentType and parentId).
 */
public class AttachmentChain extends RowHandler {

    public AttachmentChain(RowHandler parent) {
        super(parent);
    }

    @Override
    public void processRow(ParameterSource row) throws ProcedureException {
        super.processRow(row);
        String type = row.get("parentType");
        // The type is matched ignoring case. Any other type sets neither RowId nor CommentId.
        if (StringUtils.equalsIgnoreCase(type, "ROW")) {
            row.set("RowId", row.get("parentId"));
        } else if (StringUtils.equalsIgnoreCase(type, "COMMENT")) {
            row.set("CommentId", row.get("parentId"));
        }
    }
}
