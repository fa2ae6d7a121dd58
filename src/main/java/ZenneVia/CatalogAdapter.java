/*
 * Adapts a RemoteJdbcDriver to the DataConnection interface, passing catalog lookups, preparation
 * and execution through to the driver. Table and view listings build the same filter from the
 * driver's ExpandCatalogSchemas setting, defaulting to true, and differ only in the table-type
 * range they pass. Preparing a statement runs it once in describe mode to learn its result columns
 * and collects its parameter tokens. The execute methods build or reuse a request and run it with
 * the given parameters.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.List;

class CatalogAdapter
  extends DataConnection
{
  private RemoteJdbcDriver connection;
  
  public CatalogAdapter(RemoteJdbcDriver aConnection, String catalog, String schema)
  {
    super(catalog, schema);
    connection = aConnection;
  }
  
  @Override
  public void open()
    throws Exception
  {
    // Opening is skipped when the driver is already open, so repeated calls do not reopen it;
    // close is always passed on.
    if (!connection.isOpen()) {
      connection.open();
    }
  }
  
  @Override
  public void close()
    throws Exception
  {
    connection.close();
  }
  
  @Override
  public TableInfo[] getTables(String catalog, String table, String type)
    throws Exception
  {
    TableFilter f = new TableFilter();
    f.expandSchemas = connection.getBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
    f.qualified = true;
    TableTypes range = connection.getTableTypes();
    return connection.listTables(catalog, table, type, range.tableTypes(), f);
  }
  
  @Override
  public TableInfo[] getViews(String catalog, String table, String type)
    throws Exception
  {
    TableFilter f = new TableFilter();
    f.expandSchemas = connection.getBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
    f.qualified = true;
    TableTypes range = connection.getTableTypes();
    return connection.listTables(catalog, table, type, range.viewTypes(), f);
  }
  
  @Override
  public ColumnInfo[] getColumns(String catalog, String owner, String table)
    throws Exception
  {
    return connection.listColumns(catalog, owner, table);
  }
  
  @Override
  public TableInfo[] getProcedures(String catalog, String user, String proc)
    throws Exception
  {
    return connection.listProcedures(catalog, user, proc);
  }
  
  @Override
  public TableInfo[] getSchemaObjects(String catalog, String schema)
    throws Exception
  {
    return connection.listSchemaObjects(catalog, schema, null, false);
  }
  
  @Override
  public PreparedQuery prepare(Query query)
    throws Exception
  {
    PreparedQuery req = connection.getRequestFactory().create(connection, query);
    // The flag records whether the statement is a QueryBlock, and the request is kept so
    // executePrepared can run it later.
    PreparedQuery r = new PreparedQuery(query.getStatement() instanceof QueryBlock);
    r.setRequest(req);
    r.setColumns(readRows(req));
    r.setParameters(getSelectedColumns(req));
    return r;
  }
  
  @Override
  public ResultCursor executePrepared(PreparedQuery prepared, ParamMetadata parameters)
    throws Exception
  {
    PreparedQuery req = prepared.getRequest();
    return req.execute(parameters);
  }
  
  @Override
  public ResultCursor executeQuery(Query query, ParamMetadata parameters, int rsMem)
    throws Exception
  {
    // A new planner builds the request on each call, and the cursor is returned open for the
    // caller to close.
    return new QueryPlanner().create(connection, query).execute(parameters);
  }
  
  @Override
  public int executeUpdate(Query query, ParamMetadata parameters)
    throws Exception
  {
    ResultCursor stmt = new QueryPlanner().create(connection, query).execute(parameters);
    // The cursor is closed in finally, so it is released even if reading the update count throws.
    try
    {
      return stmt.getUpdateCount();
    }
    finally
    {
      stmt.close();
    }
  }
  
  @Override
  public ResultCursor executeSql(String query, ParamMetadata parameters)
    throws Exception
  {
    PreparedQuery req = connection.getRequestFactory().createForSql(connection, 4, query);
    ColumnSet fields = null;
    // Types are filled in lazily: describeQuery runs at most once, on the first untyped parameter,
    // and parameter i takes the type of described column i. With three parameters where only the
    // second lacks a type, one describe call sets it from column 1.
    if ((parameters != null) && (parameters.size() > 0))
    {
      // Parameters without a type take the type the driver reports for that position.
      for (int i = 0; i < parameters.size(); i++)
      {
        ParamValue dp = parameters.get(i);
        if (dp.getType() == null)
        {
          if (fields == null) {
            fields = connection.describeQuery(null, null, query);
          }
          dp.setType(fields.getColumn(i).getType());
        }
      }
      return req.execute(parameters);
    }
    return req.execute(parameters);
  }
  
  @Override
  public Query rewriteQuery(Query query, ParamMetadata parameters)
    throws Exception
  {
    return query;
  }
  
  private static ColumnInfo[] readRows(PreparedQuery aReq)
    throws Exception
  {
    ResultCursor stmt = null;
    try
    {
      // Describe mode is on only for this run and is reset to 0 in finally, even if the run
      // throws.
      aReq.setMode(PreparedQuery.DESCRIBE);
      
      stmt = aReq.run();
      return stmt.getColumns();
    }
    finally
    {
      aReq.setMode(0);
      if (stmt != null) {
        stmt.close();
      }
    }
  }
  
  private static ParamValue[] getSelectedColumns(PreparedQuery aReq)
    throws Exception
  {
    // A request with no statement yields an empty array rather than null.
    if (aReq.getStatement() == null) {
      return new ParamValue[0];
    }
    List columns = new ArrayList();
    for (SqlLiteral token : aReq.getTokens()) {
      // Each parameter token becomes a ParamValue named after the token with no type yet, kept in
      // token order.
      if (token.isParameter()) {
        columns.add(new ParamValue(token.getName(), null));
      }
    }
    return (ParamValue[])columns.toArray(new ParamValue[0]);
  }
}
