/*
 * Creates a sheet through a JSON REST POST. execute merges inputs into the parameters, builds the
 * URL from exactly one of WorkspaceId or FolderId and the body from Name plus exactly one of
 * ColumnsAggregate or TemplateId, then runs a JsonRestDataSource with this object as listener.
 * processItem stores each result row's id in recordId, which execute turns into the Success and Id
 * outputs.
 */
package ZenneVia;

public class SheetsStoredProcedure implements CommandListener, 
	ResultListener {
	/**
	 * Written by processItem; null until a row with an id arrives, and the last row wins.
	 */
	private String recordId = null;
	/**
	 * Checks each JSON object of ColumnsAggregate as the parser visits it: title and type both
	 * present, primary only on a TEXT_NUMBER column, and at most one primary column.
	 */
	class ColumnValidator implements JsonVisitor {
		private short index;
		private short primaryCount;
		
		private ColumnValidator() {
			// Starting at -1 lets hasNoEntries tell that no object was visited; the first visit
			// makes it 0.
			index = -1;
			primaryCount = 0;
		}
		@Override
		public void visit(RequestContext rr) throws ProcedureException {
			index++;
			// One-based number for messages: the third object has index 2 and is reported as #3.
			final short index1 = (short) (index + 1);
			
			final ParameterSource cps = rr.getParameters();
			
			String title = cps.get("title");			
			String type = cps.get("type");
			
			if (StringUtils.isNullOrEmpty(title) || StringUtils.isNullOrEmpty(type)) {
				throw ErrorFactory.create("Invalid configuration for the 'ColumnsAggregate' parameter. "
						+ "Both the 'title' and the 'type' fields must be specified. [JSON object #{0}]",
						index1);	
			}
			
			// A missing primary field counts as false.
			if (StringUtils.toBoolean(cps.get("primary"), false)) {
				if (!StringUtils.equalsIgnoreCase(type, "TEXT_NUMBER")) {
					throw ErrorFactory.create("Invalid configuration for the 'ColumnsAggregate' parameter. "
							+ "The column specified as primary column must be of type 'TEXT_NUMBER'. "
							+ "[JSON object #{0}]",
							index1);
				}
				
				primaryCount++;				
				// The second primary column fails, naming that object's number.
				if (primaryCount > 1) {
					throw ErrorFactory.create(
							"Invalid configuration for the 'ColumnsAggregate' parameter. "
							+ "Only one column can be specified as the primary column. [JSON object #{0}]",
							index1);
				}
			}
		}
		
		public boolean hasNoEntries() {
			return index < 0;
		}
	}
	
	@Override
	public void execute(RequestContext rr)
			throws ProcedureException {
		final ParameterSource cps = rr.getParameters();
		ParameterSource inputs = rr.getInputs();
		ParameterSource.copy(inputs, cps, false);
		
		JsonBuilder jb = new JsonBuilder();
    	jb.setAutoCreate(true);    	
		jb.setOmitNulls(true);
    	jb.set("/json/name", cps.get("Name"), JsonTreeNode.STRING);

		// The URL is built first, so a bad location choice fails before any column JSON is parsed.
		String url = buildUrl(rr, cps);
		buildPostData(cps, jb);
    	
    	cps.set("url", url);
    	cps.set("requesttype", "post");
    	cps.set("postdata", jb.toString());
    	cps.set("jsonPath", "/json/result");
    	
    	JsonRestDataSource ds = new JsonRestDataSource();
		rr.execute(ds, cps, this);
		
		final ParameterSource row = rr.getOutput();
		row.clear("*");
		
		// Success is true exactly when a non-empty id was recorded.
		rr.setOutput("Success", StringUtils.toStringValue(!StringUtils.isNullOrEmpty(recordId)));
		rr.setOutput("Id", recordId);
		
		rr.finish();
	}

	private String buildUrl(RequestContext rr, ParameterSource cps) throws ProcedureException {
		final String workspaceId = cps.get("WorkspaceId");		
		boolean useWorkspaceId = !StringUtils.isNullOrEmpty(workspaceId);
		
		final String folderId = cps.get("FolderId");
		boolean useFolderId = !StringUtils.isNullOrEmpty(folderId);

		
		String url;
		
		// Both set or both empty fail; only one of the two may be given.
		if (useWorkspaceId && useFolderId
				|| !useWorkspaceId && !useFolderId) {
			throw ErrorFactory.create(
					"Invalid configuration for executing the stored procedure. "
							+ "Either the '{0}' parameter or the '{1}' parameter (only one of them) must be specified.",
					"WorkspaceId", "FolderId");
		} else if (useWorkspaceId) {
			// WorkspaceId w1 gives the region URL followed by workspaces/w1/sheets.
			url = StringUtils.format(
					"{0}workspaces/{1}/sheets",
					new String[] {
							BaseCommand.getRegionUrl(rr),
							workspaceId
					});
		} else {
			url = StringUtils.format(
					"{0}folders/{1}/sheets",
					new String[] {
							BaseCommand.getRegionUrl(rr),
							folderId
					});
		}
		
		return url;
	}

	private void buildPostData(ParameterSource cps, JsonBuilder jb)
			throws ProcedureException {
		final String columnsDefinition = cps.get("ColumnsAggregate");
		final boolean useColumnsDefinition = !StringUtils.isNullOrEmpty(columnsDefinition);		
		final String templateId = cps.get("TemplateId");
		final boolean useTemplateId = !StringUtils.isNullOrEmpty(templateId);		

		if (useColumnsDefinition && useTemplateId
				|| !useColumnsDefinition && !useTemplateId) {
			throw ErrorFactory.create(
					"Invalid configuration for executing the stored procedure. "
					+ "Either the '{0}' parameter or the '{1}' parameter (only one of them) must be specified.",
					"ColumnsAggregate", "TemplateId");
		} else if (useColumnsDefinition) {
			// The column JSON is parsed with the validator before it is embedded, so bad objects
			// fail here.
			final JsonStreamFilter jp = new JsonStreamFilter(new JsonFactory().create());
	    	final ColumnValidator cv = new ColumnValidator();
	    	jp.setVisitor(cv);
	    	
			jp.parse(columnsDefinition, "/json");
			// An empty array such as [] yields no visits and is rejected.
			if (cv.hasNoEntries()) {
				throw ErrorFactory.create(
						"Invalid configuration for the 'ColumnsAggregate' parameter. "
								+ "The JSON array must contain at least one object, but found none.");
			}
			// Stored raw, so the caller's JSON text goes into the body as-is rather than as a
			// quoted string.
			jb.set("/json/columns", columnsDefinition, JsonTreeNode.RAW);
		} else {
			jb.set("/json/fromId", templateId, JsonTreeNode.STRING); 
		}
	}

	@Override
	public void processItem(ParameterSource cps) throws ProcedureException {
    	// Overwritten on each row, so several rows leave the last id.
    	recordId = cps.get("id");
	}

	@Override
	public String getName() {
		return null;
	}
}
