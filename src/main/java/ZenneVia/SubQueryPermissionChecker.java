/*
 * Plans a scan over one table by loading the table's information, setting up a RowCache for its
 * query and reporting whether the WHERE clause restricts the scan. execute must run before
 * prepare, since it stores the scan request that prepare reads the query from. getRestriction
 * marks particular table and column pairs, such as child tables keyed by a parent id, as needing
 * an Ultimate fetch restriction.
 */
package ZenneVia;

import java.util.HashSet;

public class SubQueryPermissionChecker
  extends QueryOperation
{
  // the request state of the scan: the table and its WHERE
  private RowCache cache;

  @Override
  protected OperationResult planOperation(QueryBlock query)
  {
    return super.planOperation(query);
  }
  
  @Override
  public void prepare()
  {
    QueryNode q = request.getPlan().getQuery();
    cache = new RowCache(connection);
    cache.setQuery(q);
  }
  
  @Override
  public OperationResult execute(ScanRequest scan)
    throws Exception
  {
    // The request is stored before prepare, which reads the plan's query from it.
    request = scan;
    QueryNode q = request.getPlan().getQuery();
    schema = SheetHelper.getTableInfo(connection, q.getTable().getName(), true);
    prepare();
    cache.setTableInfo((TableInfo) schema);
    cache.setOptions(request.getPlan().getOptions());
    cache.setSource(q.getTable());
    
    Condition where = q.getWhere();
    boolean fetchDetailNeeded = false;
    // The result is Complete only when a WHERE exists and isRestricted accepts it against the
    // table descriptor; otherwise it is None.
    if ((where != null) && (isRestricted(where, connection.getTableDescriptor(q)))) {
      fetchDetailNeeded = true;
    }
    OperationResult result;
    if (fetchDetailNeeded) {
      result = new ScanResult(ScanStatus.Complete);
    } else {
      result = new ScanResult(ScanStatus.None);
    }
    return result;
  }
  
  @Override
  protected Object getRestriction(EvalScope ec, TableContext table, String aColumn)
    throws ProcedureException
  {
    FetchRestriction restriction = null;
    // Before a cache exists the referenced-column set is empty, so the Info_Comments case can
    // still match.
    HashSet referencedColumns = cache == null ? new HashSet() : cache.getReferencedColumns();
    String tableName = table.getName();
    
    // Child tables filtered by their parent key must be fetched per parent.
    boolean needsTotal = ((StringUtils.isAnyOf(new String[] { "Info_Rows", "Info_Columns", "Info_Discussions", "Info_Attachments", "Info_SheetShares", "Info_SheetPublishSettings" }, tableName, true)) && (StringUtils.isEqual(aColumn, "SheetId")))
      | ((StringUtils.isEqual(tableName, "Info_Comments")) && (StringUtils.isEqual(aColumn, "SheetId")) && (!referencedColumns.contains("Id")) && (!referencedColumns.contains("DiscussionId")))
      | ((StringUtils.isEqual(tableName, "Info_AttachmentVersions")) && (StringUtils.isEqual(aColumn, "AttachmentId")))
      | ((StringUtils.isEqual(tableName, "Info_Users")) && (StringUtils.isAnyOf(new String[] { "Id", "GroupId" }, aColumn, true)))
      | ((StringUtils.isEqual(tableName, "Info_GroupMembers")) && (StringUtils.isEqual(aColumn, "GroupId")))
      | ((StringUtils.isEqual(tableName, "Info_WorkspaceShares")) && (StringUtils.isEqual(aColumn, "WorkspaceId")))
      | ((StringUtils.isAnyOf(new String[] { "Info_ReportShares", "Info_ReportPublishSettings" }, tableName, true)) && (StringUtils.isEqual(aColumn, "ReportId")))
      | ((StringUtils.isAnyOf(new String[] { "Info_DashboardShares", "Info_DashboardPublishSettings" }, tableName, true)) && (StringUtils.isEqual(aColumn, "DashboardId")))
      | ((StringUtils.isEqual(tableName, "Info_Folders")) && (StringUtils.isEqual(aColumn, "Id")));
    // Info_Comments filtered on SheetId qualifies only while the query references neither Id nor
    // DiscussionId. A listed pair yields an Ultimate restriction with -1, and all other pairs
    // return null.
    if (needsTotal) {
      restriction = new FetchRestriction(FetchRestriction.Level.Ultimate, -1);
    }
    return restriction;
  }
}
