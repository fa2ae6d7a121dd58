/*
 * Runs the CopyWorkspace procedure: it validates its parameters, posts a copy request for one
 * workspace to a region-specific REST endpoint, and reports success and the new id. execute builds
 * the request and passes itself to the data source as result listener. Each result row then
 * arrives in processItem, which stores success and resultId in fields. Once the data-source call
 * returns, execute publishes those fields as outputs.
 */
package ZenneVia;

public class CopyWorkspaceProcedure implements CommandListener, ResultListener {

  private boolean success = false;
  private String resultId;

  @Override
  public String getName( ) {
    return null;
  }

  @Override
  public void execute( RequestContext pContext ) throws ProcedureException {
    // Extract the parameters
    ParameterSource aParameters = pContext.getParameters( );
    ParameterSource.copy( pContext.getInputs( ), aParameters, false );
    String aWorkspaceId = aParameters.get( "WorkspaceId" );
    String aNewName = aParameters.get( "NewName" );
    String aInclude = aParameters.get( "Include" );
    String aSkipRemap = aParameters.get( "SkipRemap" );
    // Validate required parameters
    if( StringUtils.isNullOrEmpty( aWorkspaceId ) || StringUtils.isNullOrEmpty( aNewName ) ) {
      throw ErrorFactory.create(
               "You must specify all the required parameters (\'WorkspaceId\', \'NewName\') to execute the \'CopyWorkspace\' stored procedure." );
    }
    BaseCommand.validateAllowedValues( pContext, "CopyWorkspace" );
    // Setting up the request data
    String aEndpoint = BaseCommand.getRegionUrl( pContext );

    // The endpoint is joined without a separator, so it must already end in a slash: endpoint E/
    // and id 42 give E/workspaces/42/copy.
    String requestUrl = StringUtils.format( "{0}workspaces/{1}/copy", new String[ ] {aEndpoint, aWorkspaceId} );

    // Include and SkipRemap become query parameters only when non-empty, so an empty value is the
    // same as leaving it out.
    UrlBuilder aUrl = new UrlBuilder( requestUrl );
    // Building the query string first
    if( !StringUtils.isNullOrEmpty( aInclude ) )
      aUrl.addParameter( "include", aInclude );
    if( !StringUtils.isNullOrEmpty( aSkipRemap ) )
      aUrl.addParameter( "skipRemap", aSkipRemap );
    // Building the post data
    JsonBuilder aDataBuilder = new JsonBuilder( );
    aDataBuilder.set( "/json/newName", aNewName, JsonTreeNode.STRING );
    // Call the external service
    aParameters.set( "url", aUrl.toString( ) );
    aParameters.set( "requesttype", "post" );
    aParameters.set( "postdata", aDataBuilder.toString( ) );
    aParameters.set( "jsonPath", "/json" );
    pContext.execute( new JsonRestDataSource( ), aParameters, this );
    // Report the result
    pContext.getOutput( ).clear( "*" );
    // On a fresh instance with no result row, Success stays false and Id null, because both fields
    // keep their initial values.
    pContext.setOutput( "Success", StringUtils.toStringValue( success ) );
    pContext.setOutput( "Id", resultId );
    pContext.finish( );
  }

  @Override
  public void processItem( ParameterSource pParameters ) throws ProcedureException {
    // Success requires resultCode to be exactly the string 0; if several rows arrive, the last one
    // decides both fields.
    success = StringUtils.isEqual( pParameters.get( "resultCode" ), "0" );
    resultId = pParameters.get( "result_id" );
  }

}
