package ZenneVia;

abstract class ConnectionAware
{
  public static final String[] SENSITIVE_PARAMETERS = { "password", "oauthverifier", "SecurityToken" };
  
  protected QueryNode connection;
  
  public void visit(QueryNode connection)
  {
    this.connection = connection;
  }
}
