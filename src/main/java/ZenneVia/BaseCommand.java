/*
 * Turns a parsed INSERT or UPDATE against a sheet into the JSON body the service expects. init
 * runs first and sets the request context, parameters, connection and date formatter. loadSheet
 * then sets the query, table name and row cache, plus the sheetEmpty and staticTable flags that
 * buildJson reads. buildJson picks one of three builders: rows from a subquery, cached values for
 * an ordinary table, or xpath-mapped values for a static table. On an empty sheet, sample values
 * are recorded first so cell types can be inferred instead of taken from the column metadata.
 */
package ZenneVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BaseCommand {
    /**
     * Maps an object type name to the key that carries its identifier, for example sheet to
     * SheetId.
     */
    public static final Hashtable<String, String> idKeyByType = new Hashtable<>();
    static {
        idKeyByType.put("sheet", "SheetId");
        idKeyByType.put("report", "ReportId");
        idKeyByType.put("sight", "DashboardId");
        idKeyByType.put("workspace", "WorkspaceId");
    };
    /**
     * init hands these path arrays and the ignored code to ResponseSettings.configure, which tells
     * it where error text and error codes sit in a response.
     */
    public static final String[] JSON_ERROR_PATHS = new String[] {"/json/error" , "/json/message" };
    public static final String[] JSON_ERROR_CODE_PATHS = new String[] {"/json/errorCode"};
    public static final String[] errorCodePaths = new String[]{"/json/errorCode"};
    public static final String[] ignoredErrorCodes = new String[]{"4003"};
    public static final String[] noPaths = null;
    public static final String[] noPathsAlt = null;

    public HashMap<String, String> extraParams = new HashMap<String, String>();

    protected ParameterSource props = null;
    protected DataConnection connection = null;
    protected RequestContext context = null;
    protected CellDisplayMode displayMode;
    protected String m_affectedRowsTable = null;
    protected String m_affectedRowsId = null;
    protected String baseUrl = "";
    protected String tableName;
    protected int rowScanDepth;
    protected boolean staticTable;
    protected boolean useIdAsTableName;
    protected int pageSize;
    protected Query query = null;
    protected HashMap m_columnMap = null;
    protected boolean hideFormattingCharacters = false;
    /**
     * The prefetch methods record sample values only under ROW_SCAN.
     */
    protected SheetHelper.ScanMode typeDetectionScheme = SheetHelper.ScanMode.ROW_SCAN;
    protected DateFormatter dateFormatter;
    protected RowCache rowCache = null;
    protected TableLookup tableLookup;

    /**
     * loadSheet sets this from the first column's other:isSheetEmpty attribute; when it is true,
     * INSERT cell types come from the date formatter's inference.
     */
    private boolean sheetEmpty;

    public enum CellDisplayMode {
        Auto, Value, DisplayValue, Hyperlink
    }
    public BaseCommand()
    {

    }
    /**
     * Builds a single-row body from the cached column values. The row id and the four placement
     * columns are pulled out rather than written as cells, and pos advances only for real cells.
     * So with RowId, Name, ToTop and Qty, the cells are Name at cells[0] and Qty at cells[1].
     */
    public JsonBuilder buildRowsJson(String operation, ArrayList<RowCache.CacheEntry> rows) throws ProcedureException {
        JsonBuilder jsonBuilder = new JsonBuilder();
        if (sheetEmpty && StringUtils.equalsIgnoreCase(operation, "INSERT")) {
            // Samples must be recorded before the loop, because typeOf below reads them when the
            // sheet is empty.
            prefetchRowScan();
        }
        int pos = 0;
        RowPlacement placement = new RowPlacement();

        for (RowCache.CacheEntry row : rows) {
            String cellValue = formatValue(row.value, row.column.getType());
            String columnName = row.column.getName();
            String columnId = row.column.getAttribute("OTHER:COLUMNID");

            if (row.column.isRowId()) {
                // An insert has no existing row, so its id is not sent.
                if (!StringUtils.equalsIgnoreCase(operation, "INSERT")) {
                    jsonBuilder.set("/json/id", cellValue);
                }
            } else if (StringUtils.equalsIgnoreCase(columnName, "ToTop")) {
                placement.toTop = StringUtils.toBoolean(cellValue, false);
            } else if (StringUtils.equalsIgnoreCase(columnName, "ParentRowId")) {
                placement.parentRowId = cellValue;
            } else if (StringUtils.equalsIgnoreCase(columnName, "SiblingRowId")) {
                placement.siblingRowId = cellValue;
            } else if (StringUtils.equalsIgnoreCase(columnName, "Indentation")) {
                placement.indentation = StringUtils.parseShort(cellValue, (short)0);
            } else {
                jsonBuilder.set("/json/cells[" + pos + "]/columnId", columnId);

                if (!StringUtils.isBlank(row.hyperlinkUrl))
                    jsonBuilder.set("/json/cells[" + pos + "]/hyperlink/url", row.hyperlinkUrl, CellFormatType.STRING);

                String format = row.column.getAttribute("OTHER:FORMAT");
                jsonBuilder.set("/json/cells[" + pos + "]/format", format, CellFormatType.STRING);

                String multi = StringUtils.defaultIfNull(row.column.getAttribute("OTHER:ISMULTI"), "");

                if (!StringUtils.isBlank(multi)) {
                    addMultiValue("/json/cells[" + pos + "]", jsonBuilder, cellValue, multi);
                } else {
                    // On an empty sheet the declared column type carries no information, so the
                    // type inferred from recorded samples is used. The value text still comes from
                    // formatValue with the declared type.
                    int dataType = sheetEmpty ? ValueTypes.typeCode(dateFormatter.typeOf(row.column.getName().toLowerCase())) : row.column.getType();
                    jsonBuilder.set("/json/cells[" + pos + "]/value", cellValue, convertValue(dataType, cellValue));
                }

                pos++;
            }
        }

        // Validation runs once after all columns are seen, so a placement conflict is judged on
        // the complete row.
        validatePlacement(operation, placement);
        addPlacement(jsonBuilder, "/json", operation, placement);

        return jsonBuilder;
    }
    /**
     * Rejects a nonzero Indentation outside UPDATE, and a row that names both a parent and a
     * sibling; blank ids count as unset.
     */
    private static void validatePlacement(String operation, RowPlacement placement) throws ProcedureException {
        boolean isIndentSet = placement.indentation != 0;

        if (!StringUtils.equalsIgnoreCase(operation, "UPDATE") && isIndentSet)
            throw ErrorFactory.create("'Indentation' can only be specified when executing UPDATE statements.");

        if (placement.isParentSet() && placement.isSiblingSet())
            throw ErrorFactory.create("Only one of 'ParentRowId' or 'SiblingRowId' can be specified for a row.");
    }

    /**
     * Branches are tried in a fixed order and at most one is written: parent, sibling, indent for
     * 1, outdent for -1, then top or bottom for an INSERT. Under a parent the row goes to the
     * bottom unless ToTop is true; beside a sibling it goes above only when ToTop is true. An
     * UPDATE with none of these, or with an indentation such as 2, gets no placement keys.
     */
    private static void addPlacement(JsonBuilder jsonBuilder, String path, String operation, RowPlacement placement) throws ProcedureException {
        if (placement.isParentSet()) {
            jsonBuilder.set(path + "/parentId", placement.parentRowId);

            if (!placement.toTop)
                jsonBuilder.set(path + "/toBottom", "true", CellFormatType.BOOLEAN);
        } else if (placement.isSiblingSet()) {
            jsonBuilder.set(path + "/siblingId", placement.siblingRowId);

            if (placement.toTop)
                jsonBuilder.set(path + "/above", "true", CellFormatType.BOOLEAN);
        } else if (placement.indentation == 1) {
            jsonBuilder.set(path + "/indent", "1", CellFormatType.INTEGER);
        } else if (placement.indentation == -1) {
            jsonBuilder.set(path + "/outdent", "1", CellFormatType.INTEGER);
        } else if (StringUtils.equalsIgnoreCase(operation, "INSERT")) {
            if (placement.toTop) {
                jsonBuilder.set(path + "/toTop", "true", CellFormatType.BOOLEAN);
            } else {
                jsonBuilder.set(path + "/toBottom", "true", CellFormatType.BOOLEAN);
            }
        }
    }

    /**
     * Collects the four placement columns of one row; an unset indentation is 0 and ToTop is false
     * until set.
     */
    class RowPlacement {
        public boolean toTop;
        public String parentRowId;
        public String siblingRowId;
        public short indentation = 0;

        private RowPlacement() {}

        public boolean isParentSet() { return !StringUtils.isBlank(parentRowId); }
        public boolean isSiblingSet() { return !StringUtils.isBlank(siblingRowId); }
    }
    /**
     * Case-insensitive map from a column format to a type name; any other format falls back to
     * string.
     */
    protected static String getDateType(String format)
    {
        if (StringUtils.equalsIgnoreCase(format, "DATE"))
            return "date";
        else if (StringUtils.equalsIgnoreCase(format, "ABSTRACT_DATETIME") || StringUtils.equalsIgnoreCase(format, "DATETIME"))
            return "datetime";
        else if (StringUtils.equalsIgnoreCase(format, "CHECKBOX"))
            return "boolean";
        else
            return "string";
    }
    /**
     * Returns the cell format that matches a SQL type and throws if the value cannot be read as
     * that kind of number; booleans and other types are not checked. For integral types, isString
     * selects a strict integer parse, so 12.5 fails there, while the default path accepts anything
     * that parses as a double.
     */
    protected int convertValue(int type, String value, boolean isString) throws ProcedureException {
        int format;
        if (type == Types.BOOLEAN)
            format = CellFormatType.BOOLEAN;
        else if (ValueTypes.isNumeric(type)) {
            format = CellFormatType.DECIMAL;

            checkNumber(value, format);
        }
        else if (ValueTypes.isIntegral(type)) {
            format = CellFormatType.INTEGER;

            if (isString) { checkInt(value, format); } else { checkNumber(value, format); }
        } else
            format = CellFormatType.STRING;

        return format;
    }

    protected int convertValue(int type, String value) throws ProcedureException { return convertValue(type, value, false); }

    private void checkNumber(String value, int format) throws ProcedureException {
        StringUtils.checkDouble(normalizeNumber(value, format), Double.MIN_VALUE);
    }

    /**
     * Any failure of Integer.parseInt, including a value beyond the int range such as 3000000000,
     * is reported as a parse error quoting the normalized text.
     */
    private void checkInt(String value, int format) throws ProcedureException{
        String num = normalizeNumber(value, format);

        try {
            Integer.parseInt(num);
        } catch (Throwable e) {
            throw ErrorFactory.create("Error parsing int value [" + num + "].");
        }
    }

    // Removes grouping separators; for decimals a comma after the dot is taken as the decimal separator.
    private String normalizeNumber(String value, int format) {
        if (!StringUtils.isBlank(value)) {
            if ((format == CellFormatType.INTEGER) && value.contains(",")) {
                value = value.replace(",", "");
            } else if ((format == CellFormatType.DECIMAL) && value.contains(",")) {
                // Whichever separator comes last is the decimal one: 1,234.5 has the comma first
                // and becomes 1234.5, while 1.234,5 drops its dots and becomes 1234.5. With no
                // dot, indexOf returns -1, so 12,5 becomes 12.5.
                if (value.indexOf(",") < value.indexOf(".")) {
                    value = value.replace(",", "");
                } else {
                    value = value.replace(".", "").replace(",", ".");
                }
            }
            value = value.trim();
        }
        return value;
    }

    /**
     * Sets the fields that loadSheet and the builders dereference, so it comes first. Request
     * inputs are copied into the parameter set. From that set it then reads PageSize (default
     * 1000), RowScanDepth (default 0), TypeDetectionScheme and a semicolon-separated
     * PreferredDateFormats list.
     */
    protected void init(RequestContext ctx) throws ProcedureException {
        context = ctx;
        props = ctx.getParameters();
        ParameterSource.copy(ctx.getInputs(), props, false);
        connection = (DataConnection)ctx.getAttribute("connection");
        SmartsheetAuthConfigurer.configure(ctx, props, connection);
        // UseIdAsTableName is read from the connection rather than the request, and it later
        // decides how getTable resolves names.
        useIdAsTableName = connection.getBoolean("UseIdAsTableName", false);
        pageSize = StringUtils.parseInt(props.get("PageSize"), 1000);
        baseUrl = props.get("baseurl");
        ResponseSettings.configure(props, JSON_ERROR_PATHS, JSON_ERROR_CODE_PATHS, errorCodePaths, ignoredErrorCodes, "EQUALS", noPaths, noPathsAlt, "json");
        rowScanDepth = StringUtils.parseInt(props.get("RowScanDepth"), 0);
        typeDetectionScheme = SheetHelper.parseScanMode(props.get("TypeDetectionScheme"));
        DateFormatConfig config = new DateFormatConfig();
        if (!StringUtils.isBlank(props.get("PreferredDateFormats")))
            config.preferredFormats = StringUtils.split(props.get("PreferredDateFormats"), ";");
        this.dateFormatter = new DateFormatter(config);
    }

    public static final String[] infoObjectTypes = {"Info_Workspaces","Info_Objects","Info_Folders","Info_Templates"};
    /**
     * Derives a page size from PageSize (default 1000). The Info_ operation names above get 1000
     * regardless of the parameter. Values under 100 are raised to 100, or only to a floor of 10
     * where small pages are supported, and anything above 10000 is capped. For example, 5 becomes
     * 10 or 100, 50 stays 50 or becomes 100, and 20000 becomes 10000.
     */
    public static int getPageSize(String operation, ParameterSource m_props, DataConnection m_conn) throws ProcedureException {

        int pageSize1 = StringUtils.parseInt(m_props.get("PageSize"), 1000);
        if (StringUtils.isAnyOf(infoObjectTypes, operation, true)) return 1000;
        if (pageSize1 < 100) {
            if (SheetHelper.supportsSmallPages(m_conn)) {
                pageSize1 = Math.max(pageSize1, 10);
                //SheetHelper.supportsSmallPages Supports pageSize Min is 10
            } else {
                pageSize1 = 100;
            }
        }

        if (pageSize1 > 10000) pageSize1 = 10000;

        return pageSize1;
    }

    /**
     * Needs the connection set by init. Fetches the sheet's column metadata and table info, gives
     * the row cache both of them and the statement, and derives sheetEmpty and staticTable, which
     * later choose the builder and the type source.
     */
    protected void loadSheet(RequestContext ctx) throws ProcedureException {
        this.loadQuery(ctx);

        tableName = query.getTable().getName();
        rowCache = new RowCache(connection);
        ColumnSet sheetInfo = SheetHelper.getSheetInfo(connection, tableName);
        // Only the first column's attribute is consulted; a null first column leaves sheetEmpty
        // false.
        sheetEmpty = sheetInfo.getColumns()[0] != null && StringUtils.toBoolean(sheetInfo.getColumns()[0].getAttribute("other:isSheetEmpty"),false);
        rowCache.setSheetInfo(sheetInfo);
        TableInfo tableInfo = getTable(connection,tableName,useIdAsTableName);
        rowCache.setTableInfo(tableInfo);
        rowCache.setQuery(query.getStatement());
        staticTable = StringUtils.toBoolean(tableInfo.get("OTHER:ISSTATICTABLE"),false);
    }


    /**
     * The query comes from the context attribute named query; without it no body can be built, so
     * the call fails.
     */
    protected void loadQuery(RequestContext ctx) throws ProcedureException {
        query = (Query)ctx.getAttribute("query");
        if (this.query == null)
            throw ErrorFactory.create("The SQL statement must not be empty.");
    }

    /**
     * An explicit BaseURL wins and gets a trailing slash if it lacks one. Otherwise Region must
     * match one of four names case-insensitively, and a missing or unknown region is an error.
     */
    public static String getRegionUrl(RequestContext ctx) throws ProcedureException {
        DataConnection m_conn = (DataConnection) ctx.getAttribute("connection");
        String region = m_conn.get("Region");
        String baseUrl = m_conn.get("BaseURL");
        if (!StringUtils.isBlank(baseUrl)) return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

        if(StringUtils.equalsIgnoreCase(region,"GLOBAL"))
        {
            return "https://api.smartsheet.com/2.0/";
        }
        else if(StringUtils.equalsIgnoreCase(region,"EU"))
        {
            return "https://api.smartsheet.eu/2.0/";
        }
        else if(StringUtils.equalsIgnoreCase(region,"GOV"))
        {
            return "https://api.smartsheetgov.com/2.0/";
        }
        else if(StringUtils.equalsIgnoreCase(region,"AU"))
        {
            return "https://api.smartsheet.com.au/2.0/";
        }
        else throw ErrorFactory.create("The region specified is not correct.");
    }
    /**
     * Checks each request parameter named after a column against that column's comma-separated
     * allowed list. A parameter may hold several comma-separated values, and each one must appear
     * in the list. Columns without a list and blank parameters are skipped, and the first invalid
     * value fails with the full list in the message.
     */
    public static void validateAllowedValues(RequestContext ctx, String sheetId) throws ProcedureException {
        ColumnInfo[] columns = SheetHelper.getColumns(ctx, sheetId);
        for(int i =0; i< columns.length; i++)
        {
            String allowedValues = columns[i].getAttribute("OTHER:ALLOWEDVALUES");
            if(StringUtils.isBlank(allowedValues)) continue;
            String columnName = columns[i].getName();
            String value = ctx.getParameter(columnName);
            if(StringUtils.isBlank(value)) continue;
            String[] allowedValuesArr = StringUtils.split(allowedValues, ",");
            String[] inputValues = StringUtils.split(value, true, ",", true);
            for(int j=0; j<inputValues.length; j++)
            {
                if(StringUtils.isAnyOf(allowedValuesArr, inputValues[j],false)) continue;
                throw ErrorFactory.create("'{0}' is not a valid option for the '{1}' parameter. The eligible options are: {2}.", inputValues[j], columnName,allowedValues);
            }
        }

    }
    /**
     * Records the literal values of the INSERT items under lower-cased column names, so typeOf can
     * infer a type per column. Expressions that are not literals contribute nothing, and other
     * scan modes skip sampling.
     */
    private void prefetchRowScan() throws ProcedureException
    {
        if (this.typeDetectionScheme == SheetHelper.ScanMode.ROW_SCAN) {
            for (SqlExpression ex : this.query.insertClause().getItems()) {
                if (ex.getExpression() instanceof SqlLiteral) {
                    TypedValue value = ex.getExpression().getValue();
                    this.dateFormatter.record(ex.getName().toLowerCase(), value.asString(null));
                }
            }
        }

    }
    /**
     * Writes a multi-value cell as an objectValue: the text is split on commas, and a blank value
     * becomes one empty entry. For MULTI_CONTACT each piece becomes a CONTACT object holding it as
     * its email, so two comma-separated addresses give two contacts; other types get plain string
     * entries.
     */
    private void addMultiValue(String xpath, JsonBuilder jsonBuilder, String cellValue, String type) throws ProcedureException {
        String[] cellValues = !StringUtils.isBlank(cellValue) ? StringUtils.split(cellValue, ",") : new String[]{""};


        jsonBuilder.set(xpath + "/objectValue/objectType", type, CellFormatType.STRING);
        for (int i = 0; i < cellValues.length; i++) {
            if (StringUtils.equalsIgnoreCase(type, "MULTI_CONTACT")) {
                jsonBuilder.set(xpath + "/objectValue/values[" + i + "]/objectType", "CONTACT", CellFormatType.STRING);
                jsonBuilder.set(xpath + "/objectValue/values[" + i + "]/email", cellValues[i], CellFormatType.STRING);
            } else {
                jsonBuilder.set(xpath + "/objectValue/values[" + i + "]", cellValues[i], CellFormatType.STRING);
            }
        }
    }
    /**
     * twoParts selects the subquery path, where the sheet name comes from the inner query of the
     * INSERT or UPDATE, and any exception there is wrapped by SqlExceptions.wrap. Otherwise
     * staticTable decides between the xpath builder and the cell builder. A blank result is
     * replaced by {}.
     */
    protected String buildJson(boolean twoParts, String operation) throws ProcedureException {
        if (twoParts) {
            String sheetId = StringUtils.equalsIgnoreCase(operation, "INSERT") ? query.insertClause().getQuery().getTable().getName() : query.updateClause().getQuery().getTable().getName();
            try {
                return emptyIfBlank(buildRowsFromQuery(sheetId, operation));
            } catch (Exception e) {
                throw SqlExceptions.wrap(e);
            }
        } else {
            return emptyIfBlank((staticTable ? buildUpdateJson(rowCache.getRows(), operation) : buildRowsJson(operation, rowCache.getRows())).toString());
        }
    }
    private static String emptyIfBlank(String value) {
        return StringUtils.isBlank(value) ? "{}" : value;
    }
    /**
     * Builds an array body with one element per source row, /json[0], /json[1] and so on, each
     * holding its placement keys and then its cells. ColumnMapping pairs the target columns of the
     * INSERT or UPDATE clause with cursor positions.
     */
    public String buildRowsFromQuery(String sheetId, String operation) throws Exception {
        JsonBuilder jsonBuilder = new JsonBuilder();
        tableLookup = connection.getTableLookup();
        // Sampling uses its own cursor because it reads the source rows to the end, so the cursor
        // below is fetched again.
        if(sheetEmpty && StringUtils.equalsIgnoreCase(operation, "INSERT"))
            prefetchColumnValues(sheetId);

        ResultCursor rowsData = tableLookup.find(TableContext.parse(sheetId).getName());
        ColumnMapping mapping;
        if (StringUtils.equalsIgnoreCase(operation, "INSERT")) {
            mapping = new ColumnMapping(rowsData, query.insertClause().getQuery().getSelectItems(), query.insertClause().getItems(), query.insertClause().getTable(), connection);
        } else {
            mapping = new ColumnMapping(rowsData, query.updateClause().getQuery().getSelectItems(), query.updateClause().getItems(), query.updateClause().getTable(), connection);
        }

        for (int i = 0; rowsData.next(); ++i) {
            this.addRowCells(operation, jsonBuilder, rowsData, mapping, i);
            this.addCells(jsonBuilder, rowsData, mapping, i);
        }

        return jsonBuilder.toString();
    }

    private void prefetchColumnValues(String sheetId) throws Exception {
        if (this.typeDetectionScheme == SheetHelper.ScanMode.ROW_SCAN) {
            ResultCursor rowsData = tableLookup.find(TableContext.parse(sheetId).getName());
            ColumnMapping mapping = new ColumnMapping(rowsData, query.insertClause().getQuery().getSelectItems(), query.insertClause().getItems(), query.insertClause().getTable(), connection);

            while (rowsData.next()) {
                for (int j = 0; j < mapping.columns.length; ++j) {
                    ColumnInfo column = mapping.columns[j];
                    // Columns that the mapping could not match are null and are skipped.
                    if (column == null) continue;
                    String value = rowsData.getValue(mapping.indices[j]);
                    this.dateFormatter.record(column.getName().toLowerCase(), value);
                }
            }
        }

    }
    /**
     * Finds the row id and placement columns by name among the mapping keys, then reads them from
     * the current cursor row. A column that is not present keeps index -1 and its default (false,
     * null or 0). Only rows of a non-INSERT operation write an id, and addCells writes the cells.
     */
    protected void addRowCells(String operation, JsonBuilder jsonBuilder, ResultCursor rowData, ColumnMapping mapping, int index) throws ProcedureException {
        String[] columnNames = mapping.keys;
        boolean isInsert = StringUtils.equalsIgnoreCase(operation, "INSERT");

        int toTopIndex = -1, parentRowIdIndex = -1, siblingRowIdIndex = -1, indentIndex = -1;
        for (int i = 0; i < columnNames.length; i++) {
            if (!isInsert && StringUtils.equalsIgnoreCase(columnNames[i], "rowId"))
                jsonBuilder.set("/json[" + index + "]/id", rowData.getValue(mapping.indices[i]), CellFormatType.STRING);
            else if (StringUtils.equalsIgnoreCase(columnNames[i], "ToTop"))
                toTopIndex = mapping.indices[i];
            else if (StringUtils.equalsIgnoreCase(columnNames[i], "ParentRowId"))
                parentRowIdIndex = mapping.indices[i];
            else if (StringUtils.equalsIgnoreCase(columnNames[i], "SiblingRowId"))
                siblingRowIdIndex = mapping.indices[i];
            else if (StringUtils.equalsIgnoreCase(columnNames[i], "Indentation"))
                indentIndex = mapping.indices[i];
        }

        RowPlacement placement = new RowPlacement();
        placement.toTop = (toTopIndex != -1 ? StringUtils.toBoolean(rowData.getValue(toTopIndex), false) : false);
        placement.parentRowId = (parentRowIdIndex != -1 ? rowData.getValue(parentRowIdIndex) : null);
        placement.siblingRowId = (siblingRowIdIndex != -1 ? rowData.getValue(siblingRowIdIndex) : null);
        placement.indentation = (indentIndex != -1 ? StringUtils.parseShort(rowData.getValue(indentIndex), (short)0) : (short)0);

        validatePlacement(operation, placement);

        addPlacement(jsonBuilder, "/json[" + index + "]", operation, placement);
    }
    /**
     * Writes one cell per mapped column that has a column id and a value in the current row.
     * cellIndex advances only for written cells, so skipped columns leave no gaps. The value is
     * formatted by the declared type, while convertValue checks the raw text.
     */
    protected void addCells(JsonBuilder jsonBuilder, ResultCursor rowData, ColumnMapping mapping, int index) throws ProcedureException {
        int cellIndex = 0;
        for (int valueIndex = 0; valueIndex < mapping.columns.length; valueIndex++) {
            ColumnInfo column = mapping.columns[valueIndex];

            if (column != null && !StringUtils.isBlank(column.getAttribute("OTHER:COLUMNID"))
                    && rowData.hasValue(mapping.indices[valueIndex])) {
                String multi = StringUtils.defaultIfNull(column.getAttribute("OTHER:ISMULTI"), "");
                jsonBuilder.set("/json[" + index + "]/cells[" + cellIndex + "]/columnId", column.getAttribute("OTHER:COLUMNID"));

                String format = column.getAttribute("OTHER:FORMAT");
                jsonBuilder.set("/json[" + index + "]/cells[" + cellIndex + "]/format", format, CellFormatType.STRING);

                String cellValue = rowData.getValue(mapping.indices[valueIndex]);

                if (!StringUtils.isBlank(multi)) {
                    addMultiValue("/json[" + index + "]/cells[" + cellIndex + "]", jsonBuilder, formatValue(cellValue, column.getType()), multi);
                } else {
                    int dataType = sheetEmpty ? ValueTypes.typeCode(dateFormatter.typeOf(column.getName().toLowerCase())) : column.getType();
                    jsonBuilder.set("/json[" + index + "]/cells[" + cellIndex + "]/value", formatValue(cellValue, column.getType()), convertValue(dataType,cellValue));
                }
                cellIndex++;
            }
        }
    }

    /**
     * Builds the body for a static table, where each column carries its own target path in
     * OTHER:INSERTXPATH, and columns without one are skipped. A column flagged
     * other:requiredInCUDCriteria rejects an UPDATE that sets it, even when it has no path. Values
     * go through the strict integer check before they are written.
     */
    public JsonBuilder buildUpdateJson(ArrayList<RowCache.CacheEntry> rows, String operation) throws ProcedureException {
        JsonBuilder jsonBuilder = new JsonBuilder();

        for (int j = 0; j < rows.size(); j++) {
            RowCache.CacheEntry info = rows.get(j);
            ColumnInfo column = info.column;
            String columnName = column.getName();
            String xpath = column.getAttribute("OTHER:INSERTXPATH");

            boolean immutable = StringUtils.toBoolean(column.getAttribute("other:requiredInCUDCriteria"), false);

            if (StringUtils.equalsIgnoreCase(operation, "UPDATE") && immutable)
                throw ErrorFactory.create("The '{0}' column is immutable and cannot be updated.", columnName);

            if (!StringUtils.isBlank(xpath)) {
                String value = formatValue(info.value, column.getType());
                convertValue(column.getType(), info.value, true);
                boolean isAgg = !StringUtils.isBlank(column.getAttribute("other:aggregateXPath"));

                validateWidth(tableName, columnName, value);

                // Group member emails go to a fixed element path instead of the column's own path,
                // and aggregate columns use the AGGREGATE format.
                if (StringUtils.equalsIgnoreCase(tableName, "Info_GroupMembers") && StringUtils.equalsIgnoreCase(columnName, "Email"))
                    jsonBuilder.set("/json[0]/email", value, CellFormatType.STRING);
                else if (isAgg)
                    jsonBuilder.set("/json" + xpath, value, CellFormatType.AGGREGATE);
                else
                    jsonBuilder.set("/json" + xpath, value, SheetHelper.formatFor(column.getType(), CellFormatType.STRING));
            }
        }
        return jsonBuilder;
    }
    /**
     * A width under 40 on info_columns fails, and text that does not parse counts as 0 and fails
     * too.
     */
    private void validateWidth(String tableName, String columnName, String value) throws ProcedureException {

        if (StringUtils.equalsIgnoreCase(tableName, "info_columns") &&
                StringUtils.equalsIgnoreCase(columnName, "width") &&
                StringUtils.parseInt(value, 0) < 40)
            throw ErrorFactory.create("Minimum value for column [Width] is 40.");
    }
    /**
     * Dates become yyyy-MM-dd and timestamps yyyy-MM-dd'T'HH:mm:ssZ, and blank date text passes
     * through. Booleans end as true or false, with blank text giving false.
     */
    private String formatValue(String cellValue, int type) throws ProcedureException {
        if(!StringUtils.isBlank(cellValue) && type==Types.DATE){
            cellValue = DateParser.parse(cellValue, false, true).format("yyyy-MM-dd");
        } else if(!StringUtils.isBlank(cellValue) && type==Types.TIMESTAMP) {
            cellValue = DateParser.parse(cellValue, false, true).format("yyyy-MM-dd'T'HH:mm:ssZ");
        } else if(type==Types.BOOLEAN){
            cellValue = StringUtils.toBoolean(cellValue,false)? "true":"false";
        }
        return cellValue;
    }
    protected void sendAffectedRows() throws ProcedureException {
        if (!StringUtils.isBlank(m_affectedRowsTable)) {
            context.setOutput("@affectedrows", "1");
            context.finish();
            context.setOutput(m_affectedRowsTable, m_affectedRowsId);
            context.finish();
        }
    }

    /**
     * With useIdAsTableName, the name must be a type and an id joined by one underscore. Sheet_123
     * splits into Sheet and 123 and yields a locally built TABLE whose view id is 123, and
     * Report_9 yields a VIEW. Any other type or underscore count is rejected. Without the flag,
     * the lookup goes to SheetHelper.
     */
    public static TableInfo getTable(DataConnection conn, String tableName, boolean useIdAsTableName) throws ProcedureException {
        if (useIdAsTableName) {
            String[] parts = StringUtils.split(tableName, "_");
            if (parts.length != 2)
                throw ErrorFactory.create("Invalid table name.");

            String catalog = conn.getCatalog();
            String schema = conn.getSchema();
            String id = parts[1];
            String type = parts[0];
            if (StringUtils.equalsIgnoreCase(type, "Sheet") || StringUtils.equalsIgnoreCase(type, "Report")) {
                String tableType = StringUtils.equalsIgnoreCase(type, "sheet") ? "TABLE" : "VIEW";
                TableInfo info = new TableInfo(catalog, schema, tableName, tableType, null, null, false, new ArrayList());

                Hashtable ht = new Hashtable();
                ht.put("TableName", tableName);
                ht.put("OTHER:VIEWID", id);
                ht.put("OTHER:OBJECTTYPE", StringUtils.capitalize(type) + "s");
                ht.put("TableType", tableType);

                return TableInfo.withAttributes(info, ht);
            }

            throw ErrorFactory.create("Invalid table name.");
        }

        return SheetHelper.getTableInfo(conn, tableName, true);
    }
    /**
     * Answers with the strings true or false rather than a boolean.
     */
    public String isTableType(String tableType) {
        return StringUtils.equalsIgnoreCase(tableType, "TABLE") ? "true" : "false";
    }
}
