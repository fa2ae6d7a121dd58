package ZenneVia;

import java.util.ArrayList;

/**
 * This class Copies a Rows to a different Sheet in Smartsheet.
 */

public class CopyRowsOperation implements ResultListener
{

	@Override
	public void execute(RequestContext ctx) throws ProcedureException
  {
	  ParameterSource args = ctx.getParameters();
	  String sheetId = args.get("SheetId");
	  String destinationId = args.get("DestinationSheetId");
	  String rowIdsFilePath = args.get("RowIdsFilePath");
	  String include = args.get("Include");
	  String ignore = args.get("IgnoreRowsNotFound");

    // Check required inputs
    String rowIds = (StringUtils.isNullOrEmpty(rowIdsFilePath)? args.get("RowIds"): FileHelper.readText(ctx, rowIdsFilePath, FileHelper.UTF8));
    // RowIds come from the file when a path is given, otherwise from the RowIds parameter.
    String[] rowIdArray = StringUtils.split(rowIds, ",");
    if((StringUtils.isNullOrEmpty(sheetId)) ||  (rowIdArray.length == 0) ||  (StringUtils.isNullOrEmpty(destinationId)))
    {
    	throw ErrorFactory.create(
    	"You must specify all three (SheetId, RowIds or RowIdsFilePath, DestinationSheetId) parameters!");
    }
	
		String result = null;

		// Build out HTTP message to send to Smartsheet.

		// Create the request
		ResponseSettings senv = new ResponseSettings(args, SheetHelper.getHttpSettings(ctx));
		HttpRequest srequest = null;
		senv.setAuthorization("Bearer " + args.get("accesstoken"));
		senv.setContentType("application/json");

		// Create our query and extra params arrays
		ArrayList params = new ArrayList();
		
		// Insert the sheetId value into the URL
		params.add(new QueryParameter("sheetId", sheetId));
		if (!StringUtils.isNullOrEmpty(include))
		{
			params.add(new QueryParameter("include", include));
		}
		if (StringUtils.equalsIgnoreCase("true", ignore))
		{
			params.add(new QueryParameter("ignoreRowsNotFound", ignore));
		}
		// Retrieve the connection name to use for field lookups
		DataConnection connection = (DataConnection) ctx.getAttribute("connection");
		String baseURI = SheetHelper.expandUrl(params, BaseCommand.getRegionUrl(ctx)
			+ "sheets/{sheetId}/rows/copy", connection) + SheetHelper.buildQuery(params);

		// Construct our JsonBuilder and add the rows ids and destinationId
		JsonBuilder bld = new JsonBuilder();

		// At most 5000 ids go in one request. A batch is sent when full or at the last id, so
		// 12000 ids give requests of 5000, 5000 and 2000. Ids that are empty after trimming are
		// skipped.
		int max = 5000;
		int count = 0;
		int totalAffected = 0;

		// Send the row ids in batches of at most 5000
		for (int i = 0; i < rowIdArray.length; i++) 
		{
			String curRowId = StringUtils.trim(rowIdArray[i]);
			if (!StringUtils.isNullOrEmpty(curRowId))
			{
				bld.set("/json/rowIds[" + count + "]", curRowId);
				count++;
			}
	
			if (count == max || i == rowIdArray.length - 1) 
			{
				try 
				{
					// This is set again for every batch because bld.clear() empties the whole body
					// after each request.
					bld.set("/json/to/sheetId", destinationId);
	
					senv.setUrl(baseURI);
	
					srequest = new HttpRequest(senv);
					srequest.setBody(bld.toString());
	
					// Execute the request
					result = new HttpClient().send(srequest, "POST");
				} finally {
					srequest.close();
					bld.clear();
		
					// Count the row mappings in the result
					if (!StringUtils.isNullOrEmpty(result)) {
						JsonDocument doc = new JsonDocument();
						doc.setConfig("StringProcessingOptions=3");
						doc.parse(result);
						doc.setPath("/json/rowMappings");
						totalAffected += doc.getCount();
					}
				}
		
				count = 0;
			}
		}
	
		// Report success when any row was copied
		if (totalAffected > 0)
		{
			ctx.setOutput("Success", "True");
			ctx.setOutput("AffectedRows", totalAffected + "");
		}
		else
		{
			ctx.setOutput("Success", "False");
			ctx.setOutput("AffectedRows", "0");
		}
		ctx.finish();
  }

  @Override
  public String getName(){return null;}
}
