package ZenneVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Static registry of table definitions and named properties for the Smartsheet entry.
// Registry keys are stored upper-case, so lookups are case-insensitive.
public class SmartsheetMetadata {

private static Hashtable<String, Hashtable<String, String>> propertiesByName = new Hashtable<>();
private static Hashtable<String, List<String[]>> tableColumnLists = new Hashtable<>();
private Hashtable<String, String> properties = new Hashtable<>();
private List<String[]> pendingColumns = new ArrayList<>();

private SmartsheetMetadata() {
}

public String getProperty(String name) {
String result = null;
if (name!=null && name.length()>0) {
String upperName = name.toUpperCase();
if (this.properties.containsKey(upperName)) {
result = this.properties.get(upperName);
}
}
return result;
}

public List<String[]> getTables() {
return this.pendingColumns;
}

public boolean hasProperty(String name) {
return getProperty(name)!=null;
}

public String[] getPropertyNames() {
Enumeration enumeration = this.properties.keys();
String[] result = new String[this.properties.size()];
int idx = 0;
while (enumeration.hasMoreElements()) {
result[idx++]=(String)enumeration.nextElement();
}
return result;
}

public static SmartsheetMetadata getDefault() throws ProcedureException {
return getInstance("Smartsheet");
}

public static boolean isRegistered(String connectorName) {
String upperName = connectorName.toUpperCase();
return propertiesByName.containsKey(upperName);
}

public static SmartsheetMetadata getInstance(String connectorName) throws ProcedureException {
String upperName = connectorName.toUpperCase();
SmartsheetMetadata result = new SmartsheetMetadata();
if (propertiesByName.containsKey(upperName)) {
result.properties = propertiesByName.get(upperName);
result.pendingColumns = tableColumnLists.get(upperName);
}
// unregistered names get an instance with empty properties and tables
return result;
}

private static void registerDefinitions() {
List<String[]> pendingColumns = new ArrayList<>();
tableColumnLists.put("Smartsheet".toUpperCase(), pendingColumns);
fillTables(pendingColumns);
}

// Each entry: object type, then alternating attribute name/value pairs.
private static void fillTables(List<String[]> pendingColumns) {
pendingColumns.add(new String[]{"TABLE", "title", "Info_Attachments", "description", "Read and upload attachments in the sheets of your Smartsheet account.", "other:isStaticTable", "true", "other:relativexpath", "data", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_AttachmentVersions", "description", "Read data on the versions of the attachments in your Smartsheet sheets.", "other:relativexpath", "data", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_CellHistory", "description", "Query the available CellHistory of a Cell in Smartsheet.", "other:relativexpath", "data", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Cells", "description", "Query Smartsheet Cells. A collection of Cells comprises each Row in a Sheet.", "other:relativexpath", "cells", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Columns", "description", "Read and write properties of columns in your Smartsheet sheets.", "other:isstatictable", "true", "other:relativexpath", "data", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Comments", "description", "Read and write comment data on your Smartsheet sheets.", "other:isstatictable", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Contacts", "description", "Query Smartsheet Contacts. A Contact is the personal contact of a User in Smartsheet.", "other:relativexpath", "data", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_DashboardPublishSettings", "description", "Provides the publish status details of Smartsheet dashboards", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Dashboards", "description", "Query Smartsheet dashboards.", "other:useTokenPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_DashboardShares", "description", "Returns sharing records for dashboards, including user or group access level and scope details.", "other:relativexpath", "items", "other:useTokenPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Discussions", "description", "Read and write discussions data on your Smartsheet sheets.", "other:isstatictable", "true", "other:relativexpath", "data", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Favorites", "description", "Query Smartsheet Favorites.", "other:relativexpath", "data", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Folders", "description", "Read and write folders data in your Smartsheet account.", "other:isStaticTable", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_GroupMembers", "description", "Read, add, and remove members in groups within your Smartsheet account.", "other:isStaticTable", "true", "other:relativexpath", "members", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Groups", "description", "Read and write groups data in your Smartsheet account.", "other:isStaticTable", "true", "other:relativexpath", "data", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Objects", "description", "Returns Smartsheet objects, including sheets, reports, dashboards, templates, and folders.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_ReportPublishSettings", "description", "Provides publish settings for Smartsheet reports.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Reports", "description", "Query Smartsheet reports, providing insights into custom aggregated data across sheets.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_ReportShares", "description", "Returns sharing records for reports, including user or group access level and scope details.", "other:relativexpath", "items", "other:useTokenPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Rows", "description", "Query Rows in a Sheet or Report. Each Row is composed of a collection of Cells, and may optionally contain Discussions and Attachments.", "other:relativexpath", "rows", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_ServerInformation", "description", "Query Smartsheet Server Information including application constants.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_SheetPublishSettings", "description", "Provides publish settings for Smartsheet sheets.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Sheets", "description", "Explore detailed metadata and structure of Smartsheet sheets, including their components like columns, rows, and attachments.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_SheetShares", "description", "Returns sharing records for sheets, including user or group access level and scope details.", "other:relativexpath", "items", "other:useTokenPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_Templates", "description", "Retrieve Smartsheet template information to streamline the creation of standardized sheets.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Users", "description", "Read and write users data in your Smartsheet account.", "other:isStaticTable", "true", "other:relativexpath", "data", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false"});
pendingColumns.add(new String[]{"TABLE", "title", "Info_Workspaces", "description", "Read and write workspace data in your Smartsheet account.", "other:isStaticTable", "true", "other:relativexpath", "data", "other:useTokenPagination", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
pendingColumns.add(new String[]{"VIEW", "title", "Info_WorkspaceShares", "description", "Returns sharing records for workspaces, including user or group access level and scope details.", "other:relativexpath", "items", "other:useTokenPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
}
}
