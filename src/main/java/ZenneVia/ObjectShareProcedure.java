/*
 * Takes the object type, id parameter and request shape from operationName, sends one request
 * through JsonRestDataSource with this object as listener, and reports the result as outputs.
 * While the request runs, processItem fills the shared fields: the ids of created shares, or a
 * success flag from a change or deletion reply. Once the request returns, execute reads whichever
 * one its branch needs.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a sheet, report, dashboard or workspace (ShareSheet, ShareReport, ShareDashboard, ShareWorkspace:
 * POST {type}s/{id}/shares, the body from ShareRequestBuilder), and changes or deletes one of its shares
 * (UpdateObjectShare, DeleteObjectShare: PUT or DELETE {type}s/{id}/shares/{shareId}, the type from the
 * script's objectType).
 */
public class ObjectShareProcedure implements CommandListener, ResultListener {
    // operationName -> the object type it shares
    private static final String[][] SHARES = {
        { "ShareSheet", "sheet" },
        { "ShareReport", "report" },
        { "ShareDashboard", "sight" },
        { "ShareWorkspace", "workspace" },
    };
    private final List<String> shareIds = new ArrayList<String>();
    private boolean success = false;

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String operation = params.get("operationName");
        String objectType = params.get("objectType");
        boolean share = false;
        // The loop does not stop at a match. A share operation overrides any objectType the script
        // gave, and share is true only for the four names in SHARES.
        for (String[] s : SHARES) {
            if (StringUtils.equalsIgnoreCase(s[0], operation)) {
                objectType = s[1];
                share = true;
            }
        }
        // A type with no entry in idKeyByType, or no type at all, ends in the
        // unsupported-operation error.
        String idName = objectType == null ? null : BaseCommand.idKeyByType.get(objectType);
        if (idName == null) {
            throw ErrorFactory.create("The operation {0} is not supported.", operation);
        }
        String objectId = params.get(idName);
        String shareId = params.get("ShareId");
        // ShareId is required only for update and delete; a share needs just the object id.
        if (StringUtils.isNullOrEmpty(objectId) || !share && StringUtils.isNullOrEmpty(shareId)) {
            throw ErrorFactory.create("You must specify the '{0}' parameter{1} to execute the stored procedure.",
                    idName, share ? "" : " and the 'ShareId' parameter");
        }
        // For ShareSheet with sheet id 7, the URL is the region URL followed by sheets/7/shares;
        // the dashboard type gives sights.
        String url = StringUtils.format("{0}{1}s/{2}/shares", new String[] { BaseCommand.getRegionUrl(ctx), objectType, objectId });
        if (share) {
            UrlBuilder shareUrl = new UrlBuilder(url);
            if (StringUtils.toBoolean(params.get("SendEmail"), false)) {
                shareUrl.addParameter("sendEmail", "true");
            }
            params.set("postdata", new ShareRequestBuilder(ctx, params).build());
            params.set("url", shareUrl.toString());
            params.set("requesttype", "post");
            params.set("jsonPath", "/json/result");
        } else if (StringUtils.equalsIgnoreCase(operation, "UpdateObjectShare")) {
            if (StringUtils.isNullOrEmpty(params.get("AccessLevel"))) {
                throw ErrorFactory.create("You must specify the 'AccessLevel' parameter to execute the stored procedure.");
            }
            JsonBuilder body = new JsonBuilder();
            body.set("/json/accessLevel", params.get("AccessLevel"), JsonTreeNode.STRING);
            params.set("postdata", body.toString());
            params.set("url", url + "/" + shareId);
            params.set("requesttype", "PUT");
            params.set("jsonPath", "/json");
        } else {
            params.set("url", url + "/" + shareId);
            params.set("requesttype", "DELETE");
            params.set("jsonPath", "/json");
        }
        ctx.execute(new JsonRestDataSource(), params, this);
        ctx.getOutput().clear("*");
        // A share succeeds when at least one id was collected; two created shares 11 and 12 give
        // the Id output 11,12.
        ctx.setOutput("Success", StringUtils.toStringValue(share ? !shareIds.isEmpty() : success));
        if (share) {
            ctx.setOutput("Id", String.join(",", shareIds));
        }
        ctx.finish();
    }

    // a created share (its id), or the response of a change or deletion
    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // An item with a message counts as a change or deletion reply even if it also has an id;
        // an item with neither is ignored.
        if (item.get("message") != null) {
            success = StringUtils.isEqual(item.get("message"), "SUCCESS");
        } else if (item.get("id") != null) {
            shareIds.add(item.get("id"));
        }
    }

    @Override
    public String getName() {
        return null;
    }
}
