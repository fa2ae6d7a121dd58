/*
 * Base holding the names of sensitive connection parameters and the last query node visited.
 */
package ZenneVia;

abstract class ConnectionAware
{
  public static final String[] SENSITIVE_PARAMETERS = { "password", "oauthverifier", "SecurityToken" };
  
  protected QueryNode statement;
  
  public void visit(QueryNode statement)
  {
    this.statement = statement;
  }
}
