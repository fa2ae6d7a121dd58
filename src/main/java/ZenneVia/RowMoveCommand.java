package ZenneVia;

import java.util.ArrayList;

public class RowMoveCommand implements ResultListener {

   @Override
   public String getName() {
      return null;
   }

   @Override
   public void execute(RequestContext ctx) throws ProcedureException {
      Properties2 props = ctx.getParameters();
      String sheetId = props.get("SheetId");
      String toSheetId = props.get("DestinationSheetId");
      String rowIdFile = props.get("RowIdsFilePath");
      String includeString = props.get("Include");
      String atRows = props.get("IgnoreRowsNotFound");
      String rowIds = null;
      if (!StringUtils.isNullOrEmpty(rowIdFile)) {
         rowIds = FileHelper.readText(ctx, rowIdFile, 2);
      } else {
         rowIds = props.get("RowIds");
      }

      final String[] tmpRowIds = StringUtils.split(rowIds, ",");
      if (!StringUtils.isNullOrEmpty(sheetId) && tmpRowIds.length > 0 && !StringUtils.isNullOrEmpty(toSheetId)) {
         HttpRequest request = null;
         ResponseSettings response = null;
         String result = null;
         response = new ResponseSettings(props, SheetHelper.getHttpSettings(ctx));
         request = new HttpRequest(response);
         response.setAuthorization("Bearer " + props.get("accesstoken"));
         response.setContentType("application/json");
         ArrayList tableRow = new ArrayList();
         tableRow.add(new QueryParameter("sheetId", sheetId));
         if (!StringUtils.isNullOrEmpty(includeString)) {
            tableRow.add(new QueryParameter("include", includeString));
         }

         if (StringUtils.equalsIgnoreCase("true", atRows)) {
            tableRow.add(new QueryParameter("ignoreRowsNotFound", atRows));
         }

         String url = BaseCommand.getRegionUrl(ctx) + "sheets/{sheetId}/rows/move";
         if (tableRow != null) {
            url = SheetHelper.expandUrl(tableRow, BaseCommand.getRegionUrl(ctx) + "sheets/{sheetId}/rows/move", (DataConnection)ctx.getAttribute("connection")) + SheetHelper.buildQuery(tableRow);
         }

         int counter = 0;
         int affectedRows = 0;
         int maxRowIds = 5000;
         JsonBuilder jsonBuilder = new JsonBuilder();

         for(int jsonData = 0; jsonData < tmpRowIds.length; ++jsonData) {
            String rowId = StringUtils.trim(tmpRowIds[jsonData]);
            if (!StringUtils.isNullOrEmpty(rowId)) {
               jsonBuilder.set("/json/rowIds[" + counter + "]", rowId);
               ++counter;
            }

            // send a batch when it is full or the last id has been read
            if (counter == maxRowIds || jsonData == tmpRowIds.length - 1) {
               try {
                  jsonBuilder.set("/json/to/sheetId", toSheetId);
                  response.setUrl(url);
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
               jsonBuilder.clear();
               if (!StringUtils.isNullOrEmpty(result)) {
                  JsonDocument mappings = new JsonDocument();
                  mappings.setConfig("StringProcessingOptions=3");
                  mappings.parse(result);
                  mappings.setPath("/json/rowMappings");
                  affectedRows += mappings.getCount();
               }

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

         ctx.finish();
      } else {
         throw ErrorFactory.create("You must specify all three (SheetId, RowIds or RowIdsFilePath, DestinationSheetId) parameters!");
      }
   }
}
