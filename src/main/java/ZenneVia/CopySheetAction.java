/*
 * Reads the copy parameters from the request context and rejects the call when required ones are
 * absent. It then builds a POST to the region's sheet-copy endpoint, with optional include and
 * exclude query values, and sends a JSON body naming the destination and the new name. It parses
 * the response and sets the Success output to True only when the /json/result element has a count
 * above zero. Validation runs before any request is built, and the request is closed on both
 * success and failure.
 */
package ZenneVia;

import java.util.ArrayList;

/**
 * ACTION METHOD- CopySheetAction
 */
public class CopySheetAction implements ResultListener {

    @Override
    public void execute(RequestContext context) throws ProcedureException {
        String missingParams = "";
        String result = null;
        String baseUrl = null;
        String requestUrl = null;
        ParameterSource parameters = context.getParameters();

        String sheetId = parameters.get("SheetId");
        String destinationId = parameters.get("DestinationId");
        String destinationType = parameters.get("DestinationType");
        String newName = parameters.get("NewName");
        String include = parameters.get("Include");
        String exclude = parameters.get("Exclude");

        // Validation for mandatory fields
        if ((StringUtils.isEqual(destinationType, "folder")
                || StringUtils.isEqual(destinationType, "workspace"))
                && StringUtils.isNullOrEmpty(destinationId)) {
            // DestinationId is required only when the destination type is folder or workspace; for
            // any other type it may be absent.
            missingParams = missingParams + "DestinationId";
        }
        if (StringUtils.isNullOrEmpty(sheetId) || StringUtils.isNullOrEmpty(destinationType)
                || StringUtils.isNullOrEmpty(newName)) {
            // The separator depends on whether DestinationId was already reported: for a folder
            // with no DestinationId and no NewName, the text becomes "DestinationId ,SheetId,
            // DestinationType and NewName".
            missingParams = missingParams + (StringUtils.isNullOrEmpty(missingParams) ? " " : " ,") + "SheetId, DestinationType and NewName";
        }

        if (!StringUtils.isNullOrEmpty(missingParams)) {
            // Thrown before any settings or HTTP request exist, so a failed validation sends
            // nothing.
            throw ErrorFactory
                    .create(
                            "You must specify all the listed parameters: " + missingParams + "!");
        }

        // Construction of the request header
        ResponseSettings settings = new ResponseSettings(parameters, SheetHelper.getHttpSettings(context));
        HttpRequest req = new HttpRequest(settings);

        // The header information
        settings.setAuthorization("Bearer " + parameters.get("accesstoken"));
        settings.setContentType("application/json");

        // Prepare URL
        baseUrl = BaseCommand.getRegionUrl(context);
        // The {sheetId} placeholder is filled in later by expandUrl from the matching entry in
        // queryParams.
        requestUrl = baseUrl + "sheets/{sheetId}/copy";
        ArrayList queryParams = new ArrayList<>();

        queryParams.add(new QueryParameter("sheetId", sheetId));
        if (!StringUtils.isNullOrEmpty(include)) {
            requestUrl = requestUrl + "?include={include}";
            queryParams.add(new QueryParameter("include", include));
        }
        if (!StringUtils.isNullOrEmpty(exclude)) {
            // The separator is "?" when no include was added and "&" otherwise, so exclude alone
            // gives "copy?exclude={exclude}" and both give
            // "copy?include={include}&exclude={exclude}".
            requestUrl = requestUrl + (StringUtils.isNullOrEmpty(include) ? "?" : "&") + "exclude={exclude}";
            queryParams.add(new QueryParameter("exclude", exclude));
        }
        // baseUrl is reused to hold the expanded URL, and requestUrl is then rebuilt from it plus
        // what buildQuery returns for the same parameter list.
        baseUrl = SheetHelper.expandUrl(queryParams, requestUrl,
                (DataConnection) context.getAttribute("connection"));

        requestUrl = baseUrl + SheetHelper.buildQuery(queryParams);

        // prepares JSON payload
        JsonBuilder jsonb = new JsonBuilder();
        jsonb.set("/json/destinationType", destinationType, JsonTreeNode.STRING);
        // Set without a node type, unlike the two string fields; it may be null or empty for
        // destination types that validation lets through without it.
        jsonb.set("/json/destinationId", destinationId);
        jsonb.set("/json/newName", newName, JsonTreeNode.STRING);

        // Send the request to the Smartsheet API
        try {
            //The Url of the request
            settings.setUrl(requestUrl);
            req.setBody(jsonb.toString());

            // Makes the call
            HttpClient cl = new HttpClient();
            // If send throws, the finally block still runs and the exception propagates, so no
            // Success output is set.
            result = cl.send(req, "POST");
        } finally {
            // Runs on both success and failure, so the request and the JSON builder are released
            // either way.
            req.close();
            jsonb.clear();
        }

        // Stays zero when the response body is null or empty, which leads to Success False.
        int cnt = 0;

        // Parses the returned string into a structure
        if (!StringUtils.isNullOrEmpty(result)) {
            // Sets the document for JSON parsing
            JsonDocument document = new JsonDocument();

            // Sets parser options
            document.setConfig("StringProcessingOptions=3");

            // Loads the JSON string into the document
            document.parse(result);

            // Selects the result element
            document.setPath("/json/result");

            cnt += document.getCount();
        }

        // Success is True only when at least one element was counted under /json/result.
        if (cnt > 0) {
            // Indicate a successful action
            context.setOutput("Success", "True");
        } else {
            context.setOutput("Success", "False");
        }

        // Finishes the action
        context.finish();
    }

    @Override
    public String getName() {
        return null;
    }
}
