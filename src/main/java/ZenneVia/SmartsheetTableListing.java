/*
 * Lists Smartsheet sheets and reports as tables and views by paging through the REST list
 * endpoints. execute maps the total page count and each object's id and name from the JSON. It
 * then requests pages through a RetryingRequest, first sheets and then reports. For each row
 * handled by processItem, it writes one output row with a unique table name, a description and a
 * type.
 */
package ZenneVia;

import java.util.HashSet;
import java.util.List;

public class SmartsheetTableListing extends BaseCommand implements TableListProvider, CommandListener, ResultListener {
	private String baseCatalogName;
	private String baseSchemaName;
	/**
	 * Shared by sheets and reports, so table names stay unique across the whole listing.
	 */
	private final HashSet<String> usedTableNames = new HashSet<>();
	private boolean useSimpleNames;
	private String objectType;
	private int pageCount=1;

	@Override
	public void execute(RequestContext context) throws ProcedureException{
		this.init(context);

		baseCatalogName = connection.getCatalog();
		baseSchemaName = connection.getSchema();

		useSimpleNames = connection.getBoolean("UseSimpleNames", false);

		props.add("elementMap:path", "/json/totalPages");
		props.add("elementMap:name", "totalPages");

		props.add("elementMap:path", "/json/data/id");
		props.add("elementMap:name", "objectId");
		props.add("elementMap:path", "/json/data/name");
		props.add("elementMap:name", "objectName");

		props.set("requesttype", "get");
		props.set("jsonPath", "/json");
		props.set("subJsonPath", "/json/data");
		props.set("GetAllRepeatElementTags", "false");

		this.objectType = "Sheet";
		// The bound is re-read on each pass, so a pageCount raised by processItem while the first
		// page is handled extends this loop.
		for(int h=1;h<=this.pageCount;h++) {
			props.set("url", baseUrl + "sheets?pageSize="+StringUtils.fromInt(1000)+"&page="+h);
			fetchPages();
		}

		// Reset so the report pass picks up its own page total.
		this.pageCount=1;
		this.objectType = "Report";
		for(int h=1;h<=this.pageCount;h++) {
			props.set("url", baseUrl + "reports?pageSize="+StringUtils.fromInt(1000)+"&page="+h);
			fetchPages();
		}
	}

	private void fetchPages() throws ProcedureException {
		RetryingRequest request = new RetryingRequest(this);
		request.send(false);
	}

	@Override
	public void fetch() throws Exception {
		context.execute(new JsonRestDataSource(), props, this);
	}

	@Override
	public List<ParameterSource> getResults() throws Exception{
		return null;
	}

	@Override
	public void processItem(ParameterSource row) throws ProcedureException{
		// The total is read only while pageCount is still 1; a first page reporting 3 gives pages
		// 1 to 3, and later rows leave it unchanged.
		if(this.pageCount==1) {
			this.pageCount=StringUtils.parseInt(row.get("totalPages"));
		}

		String objectId = row.get("objectId");
		// Rows without an id are skipped.
		if (StringUtils.isNullOrEmpty(objectId)) {
			return;
		}

		String objectName = row.get("objectName");
		// Sheets become TABLE with read and write access; reports become VIEW and are read only.
		String type = StringUtils.equalsIgnoreCase(objectType, "Sheet") ? "TABLE" : "VIEW";

		String databasePermission = "Read";
		if (StringUtils.equalsIgnoreCase(type, "TABLE")) {
			databasePermission += " and write";
		}

		String tdesc = StringUtils.format(databasePermission + " data in the '{0}' {1}.", new String[]{objectName, objectType});

		String simpleName = useSimpleNames ? StringUtils.toSimpleName(objectName) : objectName;
		// useIdAsTableName picks the id over the name; a sheet named Budget becomes Sheet_Budget,
		// and uniqueName adjusts it when that name was already used.
		String tableName = objectType + "_"+(useIdAsTableName?objectId:simpleName);

		context.setOutput("BaseCatalogName", baseCatalogName);
		context.setOutput("BaseSchemaName", baseSchemaName);
		context.setOutput("TableName", StringUtils.uniqueName(usedTableNames, tableName, true, "_"));
		context.setOutput("Description", tdesc);
		context.setOutput("TableType", type);
		context.setOutput("OTHER:OBJECTTYPE", StringUtils.capitalize(objectType)+"s");
		context.setOutput("OTHER:OBJECTNAME", simpleName);
		context.setOutput("OTHER:VIEWID", objectId);
		context.setOutput("IsInsertable", isTableType(type));
		context.setOutput("IsUpdateable", isTableType(type));
		context.setOutput("IsDeletable", isTableType(type));
		context.setOutput("IsStandardTable", "false");

		context.finish();
	}

	@Override
	public String getName(){
		return null;
	}
}
