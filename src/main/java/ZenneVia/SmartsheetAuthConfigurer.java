/*
 * Fills a request's parameter set from a Smartsheet connection before a procedure runs. configure
 * applies the common settings, then takes either the OAuth branch or the token branch depending on
 * authscheme, copies the remaining connection options, and last checks that an access token is
 * present. The order matters because both branches set AccessToken, which the final check reads.
 * The OAuth URLs come from the Region of the connection stored as the request's "connection"
 * attribute.
 */
package ZenneVia;

public class SmartsheetAuthConfigurer {

  public static void configure(RequestContext requestContext, ParameterSource props,
      DataConnection connection) throws ProcedureException {
    CommonSettings.apply(props, connection);

    String authScheme = connection.get("authscheme");
    // Only an authscheme equal to OAuth, ignoring case, takes the OAuth branch; any other value
    // uses personal tokens.
    if (StringUtils.equalsIgnoreCase(authScheme, "OAuth")) { 
      configureOAuth(requestContext, props, connection);
    } else {
      configurePersonalToken(connection, props);
    }

    copySettings(requestContext, connection, props);
    validateAccessToken(props);
  }

  private static void configureOAuth(RequestContext requestContext, ParameterSource props, 
      DataConnection connection) throws ProcedureException {
    boolean hasClientId = !StringUtils.isNullOrEmpty(connection.get("OAuthClientId"));
    boolean hasClientSecret = !StringUtils.isNullOrEmpty(connection.get("OAuthClientSecret"));
    boolean useWizard = !hasClientId && !hasClientSecret;

    // Supplying exactly one of the two is rejected. Supplying neither means the wizard path, which
    // turns on the callback below.
    if (hasClientId ^ hasClientSecret) { // XOR
      throw ErrorFactory.create(196611, ErrorCategory.OAUTH,
          "'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.");
    }
    // When both client values are given, the callback is used only if IsCDataApp is true; it
    // defaults to false.
    if (StringUtils.toBoolean(props.get("IsCDataApp"), false) || useWizard) { 
      props.set("UseCDataCallback", "true");
    }

    OAuthDefaults.copy(connection, props);

    // Reads token after OAuthDefaults.copy has run. If it is empty, validateAccessToken fails
    // unless the operation is one of its three allowed names.
    props.set("AccessToken", props.get("token"));

    // authorizeUrl runs first, so it rejects an unknown Region even when a BaseURL would let
    // tokenUrl skip the region check.
    props.set("authorize_url", authorizeUrl(requestContext));
    props.set("access_token_url", tokenUrl(requestContext));
    props.set("version", "2.0");
  }

  private static void configurePersonalToken(DataConnection connection, ParameterSource props) 
      throws ProcedureException {
    String personalAccessToken = connection.get("PersonalAccessToken");
    String oauthAccessToken = connection.get("OAuthAccessToken");
    // PersonalAccessToken wins when both tokens are set and OAuthAccessToken is the fallback.
    // Having neither is an error.
    if (!StringUtils.isNullOrEmpty(personalAccessToken)) {
      props.set("AccessToken", personalAccessToken);
    } else if (!StringUtils.isNullOrEmpty(oauthAccessToken)) {
      props.set("AccessToken", oauthAccessToken);
    } else {
      throw ErrorFactory
          .create("The 'PersonalAccessToken' is required when using PersonalAccessToken authentication scheme and must not be empty.");
    }
  }

  private static void copySettings(RequestContext requestContext, DataConnection connection,
      ParameterSource props) throws ProcedureException {
    props.set("PreferredDateFormats", connection.get("PreferredDateFormats"));
    props.set("UseSimpleNames", connection.get("UseSimpleNames"));
    props.set("RowScanDepth", connection.get("RowScanDepth"));
    props.set("TypeDetectionScheme", connection.get("TypeDetectionScheme"));
    props.set("BaseUrl", BaseCommand.getRegionUrl(requestContext));
    props.set("Tables", connection.get("Tables"));
    props.set("Views", connection.get("Views"));
    props.set("UseIdAsTableName", connection.get("UseIdAsTableName"));

    String connectionPoolKey = connection.get("connectionpoolkey");
    if (!StringUtils.isNullOrEmpty(connectionPoolKey)) {
      props.set("connectionpoolkey", connectionPoolKey);
    }

    // Only values from 1 to 20000 are passed on. A value of 0, which is the default when unset, or
    // 50000 leaves PageSize out of props.
    int pageSize = connection.getInt("PageSize", 0);
    if (pageSize > 0 && pageSize <= 20000) {
      props.set("PageSize", StringUtils.fromInt(pageSize));
    }
  }

  private static String authorizeUrl(RequestContext requestContext) throws ProcedureException {
    String regionName = ((DataConnection) requestContext.getAttribute("connection")).get("Region");
    switch (StringUtils.toUpper(regionName)) {
      case "GLOBAL":
        return "https://app.smartsheet.com/b/authorize";
      case "EU":
        return "https://app.smartsheet.eu/b/authorize";
      case "GOV":
        return "https://app.smartsheetgov.com/b/authorize";
      case "AU":
        return "https://app.smartsheet.com.au/b/authorize";
      default:
        throw ErrorFactory.create("The region specified is not correct.");
    }
  }

  private static String tokenUrl(RequestContext requestContext) throws ProcedureException {
    String regionName = ((DataConnection) requestContext.getAttribute("connection")).get("Region");
    String baseUrl = ((DataConnection) requestContext.getAttribute("connection")).get("BaseURL");
    // A configured BaseURL overrides the region table: the token URL becomes the region URL from
    // BaseCommand with "token" appended.
    if (!StringUtils.isNullOrEmpty(baseUrl)) return BaseCommand.getRegionUrl(requestContext) + "token";
    switch (StringUtils.toUpper(regionName)) {
      case "GLOBAL":
        return "https://api.smartsheet.com/2.0/token";
      case "EU":
        return "https://api.smartsheet.eu/2.0/token";
      case "GOV":
        return "https://api.smartsheetgov.com/2.0/token";
      case "AU":
        return "https://api.smartsheet.com.au/2.0/token";
      default:
        throw ErrorFactory.create("The region specified is not correct.");
    }
  }

  private static void validateAccessToken(ParameterSource props) throws ProcedureException {
    String operationName = props.get("operationName");
    // Only these three operation names may proceed with an empty AccessToken; every other
    // operation gets the OAuth error.
    String[] ALLOWED_WITH_NULL_TOKEN = new String[]{"GetOAuthAccessToken", "GetOAuthAuthorizationUrl", "RefreshOAuthAccessToken"};
    if (StringUtils.isNullOrEmpty(props.get("AccessToken"))
        && !StringUtils.isAnyOf(ALLOWED_WITH_NULL_TOKEN, operationName, true)) {
      throw ErrorFactory.create(196611, ErrorCategory.OAUTH,
          "You must provide the OAuth access token. Refer to the help "
              + "documentation to obtain the access token.");
    }
  }
}
