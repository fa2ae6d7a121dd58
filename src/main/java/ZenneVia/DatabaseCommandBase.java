/*
 * Base for commands that run against a session, picking which database connection a query goes to.
 * With no name given, it falls back to the current database or INFORMATION_SCHEMA. A
 * cross-database connection, when configured, is preferred for multiple databases and for user
 * databases. The sharedState field is static, so one CommandState is shared by every command
 * instance.
 */
package ZenneVia;

abstract class DatabaseCommandBase
  implements DatabaseCommand
{
  protected ServerSession session;
  protected final CommandContext context;
  protected final SessionHelper helper;
  protected static final CommandState sharedState = new CommandState();

  protected DatabaseCommandBase(ServerSession session, CommandContext context)
  {
    this.session = session;
    this.context = context;
    this.helper = new SessionHelper(this.session);
  }

  protected DataConnection getDatabase(String databaseName)
    throws Exception
  {
    // Lookup by name only; unlike resolveDatabase, this ignores the cross-database connection.
    RegistryEntry database = this.session.getDatabases().findEntry(databaseName);
    if (database != null)
    {
      return database.getConnection();
    }
    throw SqlExceptions.create(new SqlMessage(MessageFormatter.format("Unknown database '{0}'.", new Object[] { databaseName })));
  }

  protected DataConnection resolveDatabase(String[] databases)
    throws Exception
  {
    // Queries naming more than one database are possible only through the configured
    // cross-database connection.
    if (databases.length > 1)
    {
      if (this.session.getOptions().crossDatabaseConnection == null)
      {
        throw new UnsupportedQueryException(MessageFormatter.format("The Query on multiple databases is not supported."));
      }
      return this.session.getOptions().crossDatabaseConnection;
    }
    if (databases.length == 0)
    {
      if (this.session.hasCurrentDatabase())
        databases = new String[] { this.session.getCurrentDatabase() };
      else
        databases = new String[] { "INFORMATION_SCHEMA" };
    }
    String databaseName = databases[0];

    RegistryEntry database = this.session.getDatabases().findEntry(databaseName);
    if (database == null)
    {
      throw SqlExceptions.create(new SqlMessage(MessageFormatter.format("Unknown database '{0}'.", new Object[] { databaseName })));
    }
    // The three system database names always use their own registry connection, even when a
    // cross-database connection exists.
    if ((StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", databaseName)) || 
      (StringUtils.equalsIgnoreCase("mysql", databaseName)) || 
      (StringUtils.equalsIgnoreCase("CData", databaseName)))
    {
      return database.getConnection();
    }
    return (this.session.getOptions().crossDatabaseConnection != null) ? this.session.getOptions().crossDatabaseConnection : database.getConnection();
  }

  protected void applyDatabaseRestriction(Query query, String[] databases)
  {
    // Multi-database queries and queries without a statement are left unchanged.
    if ((databases.length > 1) || 
      (query.getStatement() == null))
    {
      return;
    }
    if (databases.length == 0)
    {
      if (this.session.hasCurrentDatabase())
        databases = new String[] { this.session.getCurrentDatabase() };
      else {
        databases = new String[] { "INFORMATION_SCHEMA" };
      }
    }
    // The two system databases are not rewritten, whereas resolveDatabase special-cases three
    // names.
    if ((StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", databases[0])) || 
      (StringUtils.equalsIgnoreCase("mysql", databases[0])))
    {
      return;
    }
    DatabaseRewriter rewriter = null;
    // Without a cross-database connection the rewriter runs with code 1. With one, it runs with
    // code 3 and is told the target database name.
    if (this.session.getOptions().crossDatabaseConnection == null)
      rewriter = new DatabaseRewriter(null, 1);
    else
    {
      rewriter = new DatabaseRewriter(null, 3);
      rewriter.setDatabase(databases[0]);
    }
    rewriter.rewrite(query.getStatement(), null, RewriteContext.create(query.getStatement()));
  }
}
