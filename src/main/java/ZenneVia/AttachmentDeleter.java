/*
 * Deletes a sheet attachment by sending a DELETE request through a JSON REST data source, then
 * replaces all outputs with a single Success value. The data source hands result items to
 * processItem, which sets success when the message equals SUCCESS ignoring case; if no item
 * arrives, success keeps its earlier value.
 */
package ZenneVia;

public class AttachmentDeleter implements CommandListener, ResultListener
{
    private boolean success;

    @Override
    public void execute(RequestContext reader) throws ProcedureException
    {
        ParameterSource props = reader.getParameters();
        ParameterSource.copy(reader.getInputs(), props, false);

        String sheetId = props.get("SheetId");
        String attachmentId = props.get("AttachmentId");

        // DeleteAllVersions, read with false as its default, selects the /versions path; for
        // example, sheet 5 and attachment 9 give sheets/5/attachments/9/versions after the region
        // URL.
        props.set("url", StringUtils.format(
                StringUtils.toBoolean(props.get("DeleteAllVersions"), false)
                        ? "{0}sheets/{1}/attachments/{2}/versions"
                        : "{0}sheets/{1}/attachments/{2}",
                new String[] {
                        BaseCommand.getRegionUrl(reader),
                        sheetId,
                        attachmentId,
                }));

        props.set("requesttype", "DELETE");
        props.set("jsonpath", "/json");

        reader.execute(new JsonRestDataSource(), props, this);

        reader.getOutput().clear("*");
        reader.setOutput("Success", StringUtils.toStringValue(success));

        reader.finish();
    }

    @Override
    public void processItem(ParameterSource props) throws ProcedureException
    {
        success = StringUtils.equalsIgnoreCase(props.get("message"), "SUCCESS");
    }

    @Override
    public String getName()
    {
        return null;
    }
}
