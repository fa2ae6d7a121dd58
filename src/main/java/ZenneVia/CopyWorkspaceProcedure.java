package ZenneVia;

public class CopyWorkspaceProcedure implements CommandListener, ResultListener {

  private boolean success = false;
  private String resultId;

  @Override
  public String getDescription( ) {
    return null;
  }

  @Override
  public void execute( RequestContext pContext ) throws ProcedureException {
    // Extract the parameters
    ParameterSource aParameters = pContext.getParameters( );
    StringUtils.copyParameters( pContext.getCriteria( ), aParameters, false );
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

    String requestUrl = StringUtils.format( "{0}workspaces/{1}/copy", new String[ ] {aEndpoint, aWorkspaceId} );

    UrlBuilder aUrl = new UrlBuilder( requestUrl );
    // Building the query string first
    if( !StringUtils.isNullOrEmpty( aInclude ) )
      aUrl.addParameter( "include", aInclude );
    if( !StringUtils.isNullOrEmpty( aSkipRemap ) )
      aUrl.addParameter( "skipRemap", aSkipRemap );
    // Building the post data
    JsonBuilder aDataBuilder = new JsonBuilder( );
    aDataBuilder.set( "/json/newName", aNewName, JsonValueType.STRING );
    // Call the external service
    aParameters.set( "url", aUrl.toString( ) );
    aParameters.set( "requesttype", "post" );
    aParameters.set( "postdata", aDataBuilder.toString( ) );
    aParameters.set( "jsonPath", "/json" );
    pContext.callService( new JsonRestDataSource( ), aParameters, this );
    // Report the result
    pContext.getOutput( ).select( "*" );
    pContext.setOutputValue( "Success", StringUtils.toStringValue( success ) );
    pContext.setOutputValue( "Id", resultId );
    pContext.close( );
  }

  @Override
  public void onResult( ParameterSource pParameters ) throws ProcedureException {
    success = StringUtils.isEqual( pParameters.get( "resultCode" ), "0" );
    resultId = pParameters.get( "result_id" );
  }

}
