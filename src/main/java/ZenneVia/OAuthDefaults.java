package ZenneVia;

/**
 * AuthScheme=OAuth: the connection's OAuth settings an operation works with, under the names the
 * OAuth exchange reads them ("token" is the access token already obtained).
 */
public class OAuthDefaults {
    private static final String[][] NAMES = {
        { "OAuthClientId", "OAuthClientId" },
        { "OAuthClientSecret", "OAuthClientSecret" },
        { "CallbackURL", "CallbackURL" },
        { "Scope", "Scope" },
        { "OAuthRefreshToken", "refresh_token" },
        { "OAuthAccessToken", "token" },
    };

    /**
     * Settings the connection leaves unset are not written, so values already in props stay as
     * they are. The refresh and access tokens go in under refresh_token and token.
     */
    public static void copy(DataConnection connection, ParameterSource props) throws ProcedureException {
        for (String[] n : NAMES) {
            String value = connection.get(n[0]);
            if (value != null) {
                props.set(n[1], value);
            }
        }
    }
}
