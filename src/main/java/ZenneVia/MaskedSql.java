package ZenneVia;

abstract class MaskedSql
{
  public static final String[] SENSITIVE_PARAMETERS = { "password", "oauthverifier", "SecurityToken" };
  
  protected QueryNode connection;
  
  public void visit(QueryNode connection)
  {
    this.connection = connection;
  }
}
