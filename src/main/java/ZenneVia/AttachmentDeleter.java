package ZenneVia;

public class AttachmentDeleter implements CommandListener, ResultListener
{
    private boolean success;

    @Override
    public void execute(RowReader reader) throws ProcedureException
    {
        ParameterSource props = reader.getProperties();
        StringUtils.applyDefaults(reader.getCommand(), props, false);

        String sheetId = props.get("SheetId");
        String attachmentId = props.get("AttachmentId");

        props.put("url", StringUtils.format(
                StringUtils.toBoolean(props.get("DeleteAllVersions"), false)
                        ? "{0}sheets/{1}/attachments/{2}/versions"
                        : "{0}sheets/{1}/attachments/{2}",
                new String[] {
                        BaseCommand.getRegionUrl(reader),
                        sheetId,
                        attachmentId,
                }));

        props.put("requesttype", "DELETE");
        props.put("jsonpath", "/json");

        reader.fetch(new JsonRestDataSource(), props, this);

        reader.getOutput().setFilter("*");
        reader.addValue("Success", StringUtils.toStringValue(success));

        reader.finish();
    }

    @Override
    public void onRecord(ParameterSource props) throws ProcedureException
    {
        success = StringUtils.equalsIgnoreCase(props.get("message"), "SUCCESS");
    }

    @Override
    public String getName()
    {
        return null;
    }
}
