/*
 * Moves rows from one sheet to another through HTTP POST calls. Row ids come either from a file or
 * from a comma-separated parameter. Ids are trimmed, empty ones are skipped, and they are sent in
 * batches of up to 5000; each JSON body holds the ids and the destination sheet id. The
 * rowMappings count of each response is summed into AffectedRows, and Success reports whether that
 * sum is positive.
 */
package ZenneVia;

import java.util.ArrayList;

public class RowMoveCommand implements ResultListener {

   @Override
   public String getName() {
      return null;
   }

   @Override
   public void execute(RequestContext ctx) throws ProcedureException {
      ParameterSource props = ctx.getParameters();
      String sheetId = props.get("SheetId");
      String toSheetId = props.get("DestinationSheetId");
      String rowIdFile = props.get("RowIdsFilePath");
      String includeString = props.get("Include");
      String ignore = props.get("IgnoreRowsNotFound");
      String rowIds = null;
      // A row-id file path, when given, takes precedence over the RowIds parameter.
      if (!StringUtils.isNullOrEmpty(rowIdFile)) {
         rowIds = FileHelper.readText(ctx, rowIdFile, FileHelper.UTF8);
      } else {
         rowIds = props.get("RowIds");
      }

      final String[] tmpRowIds = StringUtils.split(rowIds, ",");
      // The source sheet, at least one id token and the destination are all required; otherwise
      // the error at the end is thrown.
      if (!StringUtils.isNullOrEmpty(sheetId) && tmpRowIds.length > 0 && !StringUtils.isNullOrEmpty(toSheetId)) {
         HttpRequest request = null;
         ResponseSettings settings = null;
         String result = null;
         settings = new ResponseSettings(props, SheetHelper.getHttpSettings(ctx));
         request = new HttpRequest(settings);
         // The bearer token comes from the accesstoken parameter.
         settings.setAuthorization("Bearer " + props.get("accesstoken"));
         settings.setContentType("application/json");
         ArrayList params = new ArrayList();
         params.add(new QueryParameter("sheetId", sheetId));
         if (!StringUtils.isNullOrEmpty(includeString)) {
            params.add(new QueryParameter("include", includeString));
         }

         // The flag is added only when its value equals true, ignoring case, and it is sent as
         // written.
         if (StringUtils.equalsIgnoreCase("true", ignore)) {
            params.add(new QueryParameter("ignoreRowsNotFound", ignore));
         }

         String url = BaseCommand.getRegionUrl(ctx) + "sheets/{sheetId}/rows/move";
         if (params != null) {
            // The {sheetId} placeholder is filled from params, and the query string built from the
            // same params is appended.
            url = SheetHelper.expandUrl(params, BaseCommand.getRegionUrl(ctx) + "sheets/{sheetId}/rows/move", (DataConnection)ctx.getAttribute("connection")) + SheetHelper.buildQuery(params);
         }

         int counter = 0;
         int affectedRows = 0;
         int maxRowIds = 5000;
         JsonBuilder jsonBuilder = new JsonBuilder();

         for(int i = 0; i < tmpRowIds.length; ++i) {
            String rowId = StringUtils.trim(tmpRowIds[i]);
            if (!StringUtils.isNullOrEmpty(rowId)) {
               // counter indexes ids within the current batch, so each batch body starts again at
               // rowIds[0].
               jsonBuilder.set("/json/rowIds[" + counter + "]", rowId);
               ++counter;
            }

            // send a batch when it is full or the last id has been read
            if (counter == maxRowIds || i == tmpRowIds.length - 1) {
               try {
                  jsonBuilder.set("/json/to/sheetId", toSheetId);
                  settings.setUrl(url);
                  request.setBody(jsonBuilder.toString());
                  result = (new HttpClient()).send(request, "POST");
               } catch (Throwable e) {
                  request.close();
                  jsonBuilder.clear();
                  if (!StringUtils.isNullOrEmpty(result)) {
                     JsonDocument mappings = new JsonDocument();
                     mappings.setConfig("StringProcessingOptions=3");
                     mappings.parse(result);
                     mappings.setPath("/json/rowMappings");
                     affectedRows = affectedRows + mappings.getCount();
                  }

                  throw e;
               }

               request.close();
               // The builder is cleared after each batch, so the destination is set again together
               // with the new ids.
               jsonBuilder.clear();
               if (!StringUtils.isNullOrEmpty(result)) {
                  JsonDocument mappings = new JsonDocument();
                  mappings.setConfig("StringProcessingOptions=3");
                  mappings.parse(result);
                  // Each entry under rowMappings counts as one affected row.
                  mappings.setPath("/json/rowMappings");
                  affectedRows += mappings.getCount();
               }

               // Resetting here starts the next batch's ids at index 0.
               counter = 0;
            }
         }

         if (affectedRows > 0) {
            ctx.setOutput("Success", "True");
            ctx.setOutput("AffectedRows", affectedRows + "");
         } else {
            ctx.setOutput("Success", "False");
            ctx.setOutput("AffectedRows", "0");
         }

         // finish is called only after both outputs are set.
         ctx.finish();
      } else {
         throw ErrorFactory.create("You must specify all three (SheetId, RowIds or RowIdsFilePath, DestinationSheetId) parameters!");
      }
   }
}
