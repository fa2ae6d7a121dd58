/*
 * Builds the column metadata for one sheet or view. It resolves the table, adds a RowId key
 * column, and requests the object's columns from the REST service, plus sample rows unless type
 * detection is off. For sheets it also adds five helper pseudo columns. processItem receives each
 * returned item: column items become ColumnSpec entries in columnsByKey, and in row-scan mode cell
 * values are fed into them. Every column takes the next ordinalCounter value, and
 * addColumnMetadata emits one output row per column in ordinal order.
 */
package ZenneVia;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class SheetColumnsReader extends BaseCommand implements CommandListener, ResultListener
{
    /**
     * Maps the columnKey of each column name to its ColumnSpec. addHyperlinkColumn checks it to
     * avoid adding a hyperlink column twice, and handleCellValue finds columns here through the
     * title stored in extraParams.
     */
    private final Hashtable columnsByKey = new Hashtable();
    /**
     * Names already given out; every column name passes through uniqueName against this set, with
     * '_' as the separator.
     */
    private final HashSet<String> usedNames = new HashSet<>();
    private boolean useSimpleNames = false;
    /**
     * Stays true until processItem sees any item that is not a column, so it reports whether the
     * response held row data.
     */
    private boolean sheetEmpty = true;
    private String baseCatalogName;
    private String baseSchemaName;
    private String tableName2;
    private boolean hasHeader;
    /**
     * Column id of the first cell seen; empty until a cell arrives.
     */
    private String firstColumnId = "";
    /**
     * True while cells belong to the first row. It turns false when a cell with firstColumnId
     * appears again.
     */
    private boolean onlyFirstColumn = true;
    private boolean isSheetObject;

    /**
     * Next ordinal to hand out. RowId takes 0, and addColumnMetadata uses ordinals as array
     * indexes, so each stored column consumes exactly one value.
     */
    private short ordinalCounter = 0;

    @Override
    public void execute(RequestContext reader) throws ProcedureException
    {
        init(reader);

        baseCatalogName = connection.getCatalog();
        baseSchemaName = connection.getSchema();
        tableName2 = props.get("tablename");
        useSimpleNames = StringUtils.toBoolean(props.get("UseSimpleNames"), false);
        hideFormattingCharacters = StringUtils.toBoolean(connection.get("hideformattingcharacters"), false);
        hasHeader = StringUtils.toBoolean(connection.get("header"), false);

        TableInfo tableInfo;
        try
        {
            // Lookup failures are rewrapped as a non-retryable metadata error that names the
            // table.
            tableInfo = getTable(connection, tableName2, useIdAsTableName);
        }
        catch (ProcedureException ex)
        {
            throw SqlExceptions.wrap(
                    ex,
                    ErrorFactory.of(
                                "Failed to retrieve the required table/view information for '{0}' during columns metadata retrieval.",
                                new Object[]{tableName2})
                            .withCategory(ErrorCategory.METADATA)
                            .build())
                    .setRetryable(false);
        }

        // Chooses which id fields are read (id and columnId for sheets, virtualId and
        // virtualColumnId otherwise), the standard flag given to data columns, and whether the
        // pseudo columns are added.
        isSheetObject = StringUtils.equalsIgnoreCase(tableInfo.get("OTHER:OBJECTTYPE"), "sheets");

        // RowId is created before any request, so it always holds ordinal 0 and its name is
        // already in usedNames when column titles are made unique.
        String columnName = StringUtils.uniqueName(usedNames, "RowId", true, "_");
        ColumnSpec column = new ColumnSpec.Builder(columnName, "string", "The unique identifier for the row.", true, true, ordinalCounter++)
                .setKey(true)
                .build();

        columnsByKey.put(StringUtils.columnKey(columnName), column);

        // For example, object type sheets and view id 7 give baseUrl followed by sheets/7.
        String url = baseUrl + tableInfo.get("OTHER:OBJECTTYPE") + "/" + tableInfo.get("OTHER:VIEWID");

        requestColumns(reader, url);

        // These pseudo columns exist only for sheets, and each takes the next ordinal after the
        // columns added so far.
        if (isSheetObject)
        {
            String columnName2 = StringUtils.uniqueName(usedNames, "ToTop", true, "_");
            ColumnSpec column2 = new ColumnSpec.Builder(columnName2, "boolean", "If set to 'true', the row is placed at the top of the sheet when executing INSERT statements. If left unspecified or 'false', the row is placed at the bottom instead. Combined with ParentRowId, 'true' places the row as the first child of the specified row and 'false' places it as the last child. Combined with SiblingRowId, 'true' places the row immediately above the specified row and false places it immediately below. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setUpdateable(false)
                    .setRequired(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "ExternalIdColumn", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The name of the column to be used as the unique key in an UPSERT statement.", true, false, ordinalCounter++)
                    .setUpdateable(false)
                    .setRequired(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "ParentRowId", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The RowId of the row that should become this row's parent when executing INSERT statements. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setUpdateable(false)
                    .setRequired(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "SiblingRowId", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The RowId of the row that should become this row's sibling when executing INSERT statements. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setUpdateable(false)
                    .setRequired(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "Indentation", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "tinyint", "If set to 1, indents the row one level. If set to -1, outdents the row one level. Only valid for UPDATE statements.", true, false, ordinalCounter++)
                    .setInsertable(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);
        }

        // Metadata is reported only after all columns are collected, including hyperlink columns
        // found while scanning cells.
        addColumnMetadata();
    }

    private void requestColumns(RequestContext reader, String url) throws ProcedureException
    {
        // pageSize comes from pageSizeParam. include=objectValue,format asks for the format that
        // processItem passes to defaultFormat.
        props.set("url", url + "?pageSize=" + pageSizeParam() + "&level=2&include=objectValue,format");
        // With scan mode NONE, only /json/columns items are returned. Otherwise row cells come
        // back too and reach processItem's non-column branch.
        props.set("jsonpath", "/json/columns" + (typeDetectionScheme == SheetHelper.ScanMode.NONE ? "" : ";/json/rows/cells"));
        props.set("requesttype", "GET");

        // Exposes /json/totalRowCount to each item as totalRowCount, which processItem reads as
        // maxRows for the primary column.
        props.add("elementmap:path", "/json/totalRowCount");
        props.add("elementmap:name", "totalRowCount");

        reader.execute(new JsonRestDataSource(), props, this);
    }

    private String pageSizeParam() throws ProcedureException
    {
        // ROW_SCAN uses RowScanDepth, COLUMN_FORMAT uses PageSize, and any other mode asks for one
        // row; for example, NONE gives pageSize=1.
        if (typeDetectionScheme == SheetHelper.ScanMode.ROW_SCAN)
        {
            return props.get("RowScanDepth");
        }
        else
        {
            return typeDetectionScheme == SheetHelper.ScanMode.COLUMN_FORMAT ? props.get("PageSize") : "1";
        }
    }

    private void addHyperlinkColumn(ColumnSpec source)
    {
        String baseName = source.getName();
        // For a column named Link this adds Link_hyperlink with column id <id>_hyper, unless that
        // key already exists. A column therefore gets one hyperlink column however many of its
        // cells carry links.
        String name = baseName + "_hyperlink";
        final String key = StringUtils.columnKey(name);

        if (!columnsByKey.containsKey(key))
        {
            name = StringUtils.uniqueName(usedNames, name, true, "_");

            // The column is standard only for non-sheet objects and copies the source column's
            // multi-value kind.
            final ColumnSpec column = new ColumnSpec.Builder(name, "string", "Hyperlink column for '" + baseName + "' column.", false, !isSheetObject, ordinalCounter++)
                    .setMultiValue(source.getMultiValue())
                    .setColumnId(source.getColumnId() + "_hyper")
                    .setFormat(defaultFormat("TEXT_NUMBER", null))
                    .setHyperlinkSource(baseName)
                    .build();

            columnsByKey.put(StringUtils.columnKey(name), column);
        }
    }

    @Override
    public void processItem(ParameterSource props) throws ProcedureException
    {
        // Items are told apart by their repeat element name; anything that is not a column is
        // handled as a row cell.
        if (StringUtils.equalsIgnoreCase(props.get("json:repeatelementname"), "columns"))
        {
            String id = isSheetObject ? props.get("id") : props.get("virtualId");
            String title = useSimpleNames ? StringUtils.toSimpleName(props.get("title")) : props.get("title");

            if (StringUtils.isBlank(title))
            {
                // A blank title falls back to Column plus the index, e.g. index 3 gives Column3,
                // before it is made unique.
                title = "Column" + props.get("index");
            }

            title = StringUtils.uniqueName(usedNames, title, true, "_");

            String type = props.get("type");
            boolean primary = false;
            int maxRows = 0;

            // Only a primary column records the total row count, parsed with 0 as the fallback.
            if (!StringUtils.isBlank(props.get("primary")))
            {
                primary = true;
                maxRows = StringUtils.parseInt(props.get("totalrowcount"), 0);
            }

            String multiValue = "";

            // MULTI_PICKLIST maps to MULTI_PICKLIST and MULTI_CONTACT_LIST to MULTI_CONTACT; other
            // types keep an empty marker.
            if (StringUtils.equalsIgnoreCase(type, "MULTI_PICKLIST") || StringUtils.equalsIgnoreCase(type, "MULTI_CONTACT_LIST"))
            {
                multiValue = StringUtils.equalsIgnoreCase(type, "MULTI_PICKLIST") ? "MULTI_PICKLIST" : "MULTI_CONTACT";
            }

            // In row-scan mode the type starts as unknown, and sampled values are later recorded
            // through dateFormatter; in other modes it is derived from the service type.
            String dataType = typeDetectionScheme == SheetHelper.ScanMode.ROW_SCAN ? "unknown" : getDateType(type);

            ColumnSpec column = new ColumnSpec.Builder(title, dataType, "The '" + title + "' column.", false, !isSheetObject, ordinalCounter++)
                    .setColumnId(id)
                    .setFormat(defaultFormat(type, props.get("format")))
                    .setPrimary(primary)
                    .setMaxRows(maxRows)
                    .setMultiValue(multiValue)
                    .build();

            // Maps the service column id to the final unique title, so cells, which carry only the
            // id, can find their column.
            extraParams.put(id, title);

            final String key = StringUtils.columnKey(title);

            // In COLUMN_FORMAT mode the derived type is registered with dateFormatter under the
            // column key.
            if (typeDetectionScheme == SheetHelper.ScanMode.COLUMN_FORMAT)
            {
                dateFormatter.put(key, column.getDataType());
            }

            columnsByKey.put(key, column);
        }
        else
        {
            sheetEmpty = false;

            // Cells are sampled only in row-scan mode with a positive rowScanDepth.
            if(this.typeDetectionScheme == SheetHelper.ScanMode.ROW_SCAN && rowScanDepth > 0)
            {
                this.handleCellValue(props);
            }
        }
    }

    private void handleCellValue(ParameterSource params) throws ProcedureException
    {
        String columnId = isSheetObject ? params.get("columnId") : params.get("virtualColumnId");
        // The raw value is used when formatting characters are hidden and the display value
        // otherwise; if the chosen value is blank, the raw value is used.
        String value = hideFormattingCharacters ? params.get("value") : params.get("displayValue");
        if(StringUtils.isBlank(value))
            value = params.get("value");
        String columnName = this.extraParams.get(columnId);
        // Example: cells arrive for columns A, B, C, A. A is stored as the first id, and A's
        // second appearance clears onlyFirstColumn before the header check, so only the first
        // row's three cells set first values.
        if(StringUtils.equalsIgnoreCase(firstColumnId, ""))
        {
            firstColumnId = columnId;
        } else if(StringUtils.equalsIgnoreCase(firstColumnId, columnId) && onlyFirstColumn)
        {
            onlyFirstColumn = false;
        }

        String key = StringUtils.columnKey(columnName);
        ColumnSpec column = (ColumnSpec)this.columnsByKey.get(key);
        // With a header row, first-row raw values become the columns' first values, simplified
        // when UseSimpleNames is on.
        if(this.hasHeader && onlyFirstColumn)
        {
            column.setFirstValue(useSimpleNames ? StringUtils.toSimpleName(params.get("value")) : params.get("value"));
        }

        // Any hyperlink_url on a cell adds the companion hyperlink column.
        if(params.count("hyperlink_url") > 0)
        {
            this.addHyperlinkColumn(column);
        }

        // Blank values are skipped, so empty cells record nothing for the column.
        if(!StringUtils.isBlank(value))
        {
            column.setValue(this.dateFormatter.record(key, value));
        }
    }

    private String defaultFormat(String type, String format)
    {
        // A non-blank format is returned unchanged. A blank one gets a per-type default:
        // MULTI_PICKLIST and CHECKBOX share one string, and every other type, listed or not, gets
        // the other.
        if(StringUtils.isBlank(format)) {
            if(StringUtils.equalsIgnoreCase(type, "TEXT_NUMBER")) {
                format = ",,,,,,1,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "DATE")) {
                format = ",,,,,,1,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "CONTACT_LIST")) {
                format = ",,,,,,1,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "MULTI_CONTACT_LIST")) {
                format = ",,,,,,1,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "PICKLIST")) {
                format = ",,,,,,1,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "MULTI_PICKLIST")) {
                format = ",,,,,,2,,,,,,,,,,";
            } else if(StringUtils.equalsIgnoreCase(type, "CHECKBOX")) {
                format = ",,,,,,2,,,,,,,,,,";
            } else {
                format = ",,,,,,1,,,,,,,,,,";
            }
        }

        return format;
    }

    private void addColumnMetadata() throws ProcedureException
    {
        // Columns are placed by ordinal rather than map order, so this relies on the stored
        // columns' ordinals being exactly 0 through size minus 1.
        ColumnSpec[] columns = new ColumnSpec[this.columnsByKey.size()];
        Enumeration enum2 = this.columnsByKey.keys();

        // order the columns by their ordinal
        while(enum2.hasMoreElements())
        {
            ColumnSpec column = (ColumnSpec)this.columnsByKey.get(enum2.nextElement());
            columns[column.getOrdinal()] = column;
        }

        for(ColumnSpec column : columns)
        {
            this.reportColumn(column);
        }

    }

    private void reportColumn(ColumnSpec column) throws ProcedureException
    {
        // Writes one output row per column, calling finish once per column. The table-level fields
        // and isSheetEmpty repeat on each row.
        context.setOutput("BaseCatalogName", baseCatalogName);
        context.setOutput("BaseSchemaName", baseSchemaName);
        context.setOutput("TableName", tableName2);
        context.setOutput("ColumnName", column.getName());
        context.setOutput("Ordinal", StringUtils.fromInt(column.getOrdinal()));
        // With scan mode NONE every column reports string, whatever type was recorded for it.
        context.setOutput("DataTypeName", typeDetectionScheme == SheetHelper.ScanMode.NONE ? "string" : column.getDataType());
        context.setOutput("OTHER:COLUMNID", column.getColumnId());
        context.setOutput("IsKey", StringUtils.toStringValue(column.isKey()));
        context.setOutput("OTHER:FORMAT", column.getFormat());
        context.setOutput("IsStandardColumn", StringUtils.toStringValue(column.isStandard()));
        context.setOutput("Description", column.getDescription());

        if (column.hasHyperlink())
        {
            context.setOutput("OTHER:HYPERLINK", column.getHyperlinkSource());
        }

        if (!StringUtils.isBlank(column.getMultiValue()))
        {
            context.setOutput("OTHER:ISMULTI", column.getMultiValue());
        }

        context.setOutput("IsPseudoColumn", StringUtils.toStringValue(column.isPseudo()));
        context.setOutput("other:isSheetEmpty", StringUtils.toStringValue(sheetEmpty));
        context.setOutput("other:primary", StringUtils.toStringValue(column.isPrimary()));
        context.setOutput("other:maxrows", StringUtils.fromInt(column.getMaxRows()));
        context.setOutput("IsReadOnly", StringUtils.toStringValue(column.isReadOnly()));

        // Insert, required and update flags are reported only for columns that are not read-only.
        if (!column.isReadOnly())
        {
            context.setOutput("IsInsertable", StringUtils.toStringValue(column.isInsertable()));
            context.setOutput("IsRequired", StringUtils.toStringValue(column.isRequired()));
            context.setOutput("IsUpdateable", StringUtils.toStringValue(column.isUpdateable()));
        }

        context.finish();
    }

    @Override
    public String getName()
    {
        return null;
    }
}
