package ZenneVia;

import java.util.ArrayList;
import java.util.List;

class CatalogAdapter
  extends Connection2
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
  public ProcedureInfo[] getProcedures(String catalog, String user, String proc)
    throws Exception
  {
    return connection.listProcedures(catalog, user, proc);
  }
  
  @Override
  public SchemaObject[] getSchemaObjects(String catalog, String schema)
    throws Exception
  {
    return connection.listSchemaObjects(catalog, schema, null, false).toArray();
  }
  
  @Override
  public PreparedQuery prepare(Query query)
    throws Exception
  {
    QueryRequest req = connection.getRequestFactory().create(connection, query);
    PreparedQuery r = new PreparedQuery(query.getStatementType() == StatementType.SELECT);
    r.setRequest(req);
    r.setColumns(readRows(req));
    r.setParameters(getSelectedColumns(req));
    return r;
  }
  
  @Override
  public ResultCursor executePrepared(PreparedQuery res, ParamMetadata ret)
    throws Exception
  {
    QueryRequest req = (QueryRequest)res.getRequest();
    return req.execute(ret);
  }
  
  @Override
  public ResultCursor executeQuery(Query query, ParamMetadata ret, int rsMem)
    throws Exception
  {
    return new QueryRequestBuilder().build(connection, query).execute(ret);
  }
  
  @Override
  public int executeUpdate(Query query, ParamMetadata ret)
    throws Exception
  {
    ResultCursor stmt = new QueryRequestBuilder().build(connection, query).execute(ret);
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
  public ResultCursor executeSql(String query, ParamMetadata ret)
    throws Exception
  {
    QueryRequest req = connection.getRequestFactory().createForSql(connection, 4, query);
    FieldList fields = null;
    if ((ret != null) && (ret.size() > 0))
    {
      // Parameters without a type take the type the driver reports for that position.
      for (int i = 0; i < ret.size(); i++)
      {
        ParamValue dp = ret.get(i);
        if (dp.getType() == null)
        {
          if (fields == null) {
            fields = connection.describeQuery(null, null, query);
          }
          dp.setType(fields.getFieldType(i));
        }
      }
      return req.execute(ret);
    }
    return req.execute(ret);
  }
  
  @Override
  public Query rewriteQuery(Query query, ParamMetadata ret)
    throws Exception
  {
    return query;
  }
  
  private static ColumnDescriptor[] readRows(QueryRequest aReq)
    throws Exception
  {
    ResultCursor stmt = null;
    try
    {
      aReq.setMode(2);
      
      stmt = aReq.run();
      return ColumnMapper.fromMetadata(stmt.getMetadata());
    }
    finally
    {
      aReq.setMode(0);
      if (stmt != null) {
        stmt.close();
      }
    }
  }
  
  private static ParamValue[] getSelectedColumns(QueryRequest aReq)
    throws Exception
  {
    if (aReq.getParser().getStatement() == null) {
      return new ParamValue[0];
    }
    List columns = new ArrayList();
    for (SqlLiteral token : aReq.getParser().getStatement().getTokens()) {
      if (token.isParameter()) {
        columns.add(new ParamValue(token.getName(), null));
      }
    }
    return (ParamValue[])columns.toArray(new ParamValue[0]);
  }
}
