/*
 * Handles three operations from the same connection settings. The authorization-URL operation only
 * builds a query string and returns it. The other two post a form to access_token_url, parse the
 * JSON reply and copy its token fields to outputs. Every operation first checks the token URL and
 * the client id, and outputs are cleared only after that check passes; sha256 makes the hash the
 * form carries in place of the secret.
 */
package ZenneVia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The OAuth procedures, on the settings SmartsheetAuthConfigurer gives AuthScheme=OAuth (authorize_url,
 * access_token_url, OAuthClientId, OAuthClientSecret, CallbackURL, Scope): GetOAuthAuthorizationURL builds
 * the URL the user authorizes the app at; GetOAuthAccessToken trades the code Smartsheet passed to the
 * callback (Verifier) for tokens, RefreshOAuthAccessToken a refresh token (POST token, the secret sent
 * only as the hash of "secret|code").
 */
public class OAuthProcedure implements ResultListener {

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        ParameterSource params = ctx.getParameters();
        String operation = params.get("operationName");
        String clientId = params.get("OAuthClientId");
        String callback = params.get("CallbackUrl");
        if (StringUtils.isNullOrEmpty(params.get("access_token_url")) || StringUtils.isNullOrEmpty(clientId)) {
            throw ErrorFactory.create("The '{0}' stored procedure needs AuthScheme=OAuth with the 'OAuthClientId' and "
                    + "'OAuthClientSecret' connection properties.", operation);
        }
        ctx.getOutput().clear("*");
        if (StringUtils.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL")) {
            UrlBuilder url = new UrlBuilder(params.get("authorize_url"));
            url.addParameter("response_type", "code");
            url.addParameter("client_id", clientId);
            // scope, state and redirect_uri follow response_type and client_id in this order, each
            // only when its parameter is non-empty.
            for (String[] p : new String[][] { { "scope", "Scope" }, { "state", "State" }, { "redirect_uri", "CallbackUrl" } }) {
                if (!StringUtils.isNullOrEmpty(params.get(p[1]))) {
                    url.addParameter(p[0], params.get(p[1]));
                }
            }
            ctx.setOutput("URL", url.toString());
            ctx.finish();
            return;
        }
        // Any operation other than the two named ones is handled as GetOAuthAccessToken: refresh
        // is false, so the code comes from Verifier.
        boolean refresh = StringUtils.equalsIgnoreCase(operation, "RefreshOAuthAccessToken");
        String code = params.get(refresh ? "OAuthRefreshToken" : "Verifier");
        if (StringUtils.isNullOrEmpty(code)) {
            throw ErrorFactory.create(refresh ? "You must specify the 'OAuthRefreshToken' parameter to execute the stored procedure."
                    : "The 'Verifier' parameter is required: the code Smartsheet passes to the callback URL once the user "
                    + "authorized the URL GetOAuthAuthorizationURL gives.");
        }
        // The WEB-mode callback check applies only to the first token exchange, never to a
        // refresh.
        if (!refresh && StringUtils.equalsIgnoreCase(params.get("AuthMode"), "WEB") && StringUtils.isNullOrEmpty(callback)) {
            throw ErrorFactory.create("The 'CallbackUrl' parameter is required when 'AuthMode' is WEB.");
        }
        UrlBuilder form = new UrlBuilder("");
        form.addParameter("grant_type", refresh ? "refresh_token" : "authorization_code");
        form.addParameter(refresh ? "refresh_token" : "code", code);
        form.addParameter("client_id", clientId);
        // A missing secret counts as empty, so the hashed text is then "|" followed by the code.
        form.addParameter("hash", sha256(StringUtils.defaultIfNull(params.get("OAuthClientSecret"), "") + "|" + code));
        if (!refresh && !StringUtils.isNullOrEmpty(callback)) {
            form.addParameter("redirect_uri", callback);
        }
        ResponseSettings settings = new ResponseSettings(params, SheetHelper.getHttpSettings(ctx));
        settings.setUrl(params.get("access_token_url"));
        // The first character of the built string is dropped, and the rest is sent as the UTF-8
        // form body.
        settings.setContent(form.toString().substring(1).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
        HttpRequest req = new HttpRequest(settings);
        JsonDocument document = new JsonDocument();
        document.setConfig("StringProcessingOptions=3");
        // The finally block closes the request even when sending or parsing throws.
        try {
            document.parse(new HttpClient().send(req, "POST"));
        } finally {
            req.close();
        }
        String[][] outputs = { { "OAuthAccessToken", "access_token" }, { "OAuthRefreshToken", "refresh_token" }, { "ExpiresIn", "expires_in" } };
        for (String[] output : outputs) {
            document.setPath("/json/" + output[1]);
            // A field that is missing or empty in the reply becomes a null output; for example, a
            // refresh reply without refresh_token leaves OAuthRefreshToken null.
            ctx.setOutput(output[0], StringUtils.isNullOrEmpty(document.getValue()) ? null : document.getValue());
        }
        ctx.finish();
    }

    private static String sha256(String text) throws ProcedureException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x gives two lowercase hex digits for each byte, negative ones included (-1
                // gives ff), so the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw ErrorFactory.wrap(e, "SHA-256 is not available.");
        }
    }

    @Override
    public String getName() {
        return null;
    }
}
