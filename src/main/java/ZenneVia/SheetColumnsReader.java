package ZenneVia;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class SheetColumnsReader extends BaseCommand implements CommandListener, ResultListener
{
    private final Hashtable columnsByKey = new Hashtable();
    private final HashSet<String> usedNames = new HashSet<>();
    private boolean useSimpleNames = false;
    private boolean sheetEmpty = true;
    private String baseCatalogName;
    private String baseSchemaName;
    private String tableName2;
    private boolean hasHeader;
    private String firstColumnId = "";
    private boolean onlyFirstColumn = true;
    private boolean isSheetObject;

    private short ordinalCounter = 0;

    @Override
    public void execute(RowReader reader) throws ProcedureException
    {
        init(reader);

        baseCatalogName = connection.getCatalogName();
        baseSchemaName = connection.getSchemaName();
        tableName2 = props.get("tablename");
        useSimpleNames = StringUtils.toBoolean(props.get("UseSimpleNames"), false);
        initialized = StringUtils.toBoolean(connection.get("hideformattingcharacters"), false);
        hasHeader = StringUtils.toBoolean(connection.get("header"), false);

        TableInfo tableInfo;
        try
        {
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

        isSheetObject = StringUtils.equalsIgnoreCase(tableInfo.get("OTHER:OBJECTTYPE"), "sheets");

        String columnName = StringUtils.uniqueName(usedNames, "RowId", true, "_");
        ColumnSpec column = new ColumnSpec.Builder(columnName, "string", "The unique identifier for the row.", true, true, ordinalCounter++)
                .setKey(true)
                .build();

        columnsByKey.put(StringUtils.columnKey(columnName), column);

        String url = baseUrl + tableInfo.get("OTHER:OBJECTTYPE") + "/" + tableInfo.get("OTHER:VIEWID");

        requestColumns(reader, url);

        if (isSheetObject)
        {
            String columnName2 = StringUtils.uniqueName(usedNames, "ToTop", true, "_");
            ColumnSpec column2 = new ColumnSpec.Builder(columnName2, "boolean", "If set to 'true', the row is placed at the top of the sheet when executing INSERT statements. If left unspecified or 'false', the row is placed at the bottom instead. Combined with ParentRowId, 'true' places the row as the first child of the specified row and 'false' places it as the last child. Combined with SiblingRowId, 'true' places the row immediately above the specified row and false places it immediately below. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setInsertable(false)
                    .setRequired(true)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "ExternalIdColumn", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The name of the column to be used as the unique key in an UPSERT statement.", true, false, ordinalCounter++)
                    .setInsertable(false)
                    .setRequired(true)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "ParentRowId", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The RowId of the row that should become this row's parent when executing INSERT statements. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setInsertable(false)
                    .setRequired(true)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "SiblingRowId", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "string", "The RowId of the row that should become this row's sibling when executing INSERT statements. Only valid for INSERT statements.", true, false, ordinalCounter++)
                    .setInsertable(false)
                    .setRequired(true)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);

            columnName2 = StringUtils.uniqueName(usedNames, "Indentation", true, "_");
            column2 = new ColumnSpec.Builder(columnName2, "tinyint", "If set to 1, indents the row one level. If set to -1, outdents the row one level. Only valid for UPDATE statements.", true, false, ordinalCounter++)
                    .setUpdateable(false)
                    .build();

            columnsByKey.put(StringUtils.columnKey(columnName2), column2);
        }

        addColumnMetadata();
    }

    private void requestColumns(RowReader reader, String url) throws ProcedureException
    {
        props.put("url", url + "?pageSize=" + pageSizeParam() + "&level=2&include=objectValue,format");
        props.put("jsonpath", "/json/columns" + (typeDetectionScheme == SchemaRegistry.DetectionScheme.NONE ? "" : ";/json/rows/cells"));
        props.put("requesttype", "GET");

        props.putDefault("elementmap:path", "/json/totalRowCount");
        props.putDefault("elementmap:name", "totalRowCount");

        reader.fetch(new JsonRestDataSource(), props, this);
    }

    private String pageSizeParam() throws ProcedureException
    {
        if (typeDetectionScheme == SchemaRegistry.DetectionScheme.ROW_SCAN)
        {
            return props.get("RowScanDepth");
        }
        else
        {
            return typeDetectionScheme == SchemaRegistry.DetectionScheme.COLUMN_FORMAT ? props.get("PageSize") : "1";
        }
    }

    private void addHyperlinkColumn(ColumnSpec source)
    {
        String baseName = source.getName();
        String name = baseName + "_hyperlink";
        final String key = StringUtils.columnKey(name);

        if (!columnsByKey.containsKey(key))
        {
            name = StringUtils.uniqueName(usedNames, name, true, "_");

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
    public void onRecord(ParameterSource props) throws ProcedureException
    {
        if (StringUtils.equalsIgnoreCase(props.get("json:repeatelementname"), "columns"))
        {
            String id = isSheetObject ? props.get("id") : props.get("virtualId");
            String title = useSimpleNames ? StringUtils.toSimpleName(props.get("title")) : props.get("title");

            if (StringUtils.isBlank(title))
            {
                title = "Column" + props.get("index");
            }

            title = StringUtils.uniqueName(usedNames, title, true, "_");

            String type = props.get("type");
            boolean primary = false;
            int maxRows = 0;

            if (!StringUtils.isBlank(props.get("primary")))
            {
                primary = true;
                maxRows = StringUtils.parseInt(props.get("totalrowcount"), 0);
            }

            String multiValue = "";

            if (StringUtils.equalsIgnoreCase(type, "MULTI_PICKLIST") || StringUtils.equalsIgnoreCase(type, "MULTI_CONTACT_LIST"))
            {
                multiValue = StringUtils.equalsIgnoreCase(type, "MULTI_PICKLIST") ? "MULTI_PICKLIST" : "MULTI_CONTACT";
            }

            String dataType = typeDetectionScheme == SchemaRegistry.DetectionScheme.ROW_SCAN ? "unknown" : getDateType(type);

            ColumnSpec column = new ColumnSpec.Builder(title, dataType, "The '" + title + "' column.", false, !isSheetObject, ordinalCounter++)
                    .setColumnId(id)
                    .setFormat(defaultFormat(type, props.get("format")))
                    .setPrimary(primary)
                    .setMaxRows(maxRows)
                    .setMultiValue(multiValue)
                    .build();

            extraParams.put(id, title);

            final String key = StringUtils.columnKey(title);

            if (typeDetectionScheme == SchemaRegistry.DetectionScheme.COLUMN_FORMAT)
            {
                dateFormatter.put(key, column.getDataType());
            }

            columnsByKey.put(key, column);
        }
        else
        {
            sheetEmpty = false;

            if(this.typeDetectionScheme == SchemaRegistry.DetectionScheme.ROW_SCAN && rowScanDepth > 0)
            {
                this.handleCellValue(props);
            }
        }
    }

    private void handleCellValue(ParameterSource params) throws ProcedureException
    {
        String columnId = isSheetObject ? params.get("columnId") : params.get("virtualColumnId");
        String value = initialized ? params.get("value") : params.get("displayValue");
        if(StringUtils.isBlank(value))
            value = params.get("value");
        String columnName = this.extraParams.get(columnId);
        if(StringUtils.equalsIgnoreCase(firstColumnId, ""))
        {
            firstColumnId = columnId;
        } else if(StringUtils.equalsIgnoreCase(firstColumnId, columnId) && onlyFirstColumn)
        {
            onlyFirstColumn = false;
        }

        String key = StringUtils.columnKey(columnName);
        ColumnSpec column = (ColumnSpec)this.columnsByKey.get(key);
        if(this.hasHeader && onlyFirstColumn)
        {
            column.setFirstValue(useSimpleNames ? StringUtils.toSimpleName(params.get("value")) : params.get("value"));
        }

        if(params.count("hyperlink_url") > 0)
        {
            this.addHyperlinkColumn(column);
        }

        if(!StringUtils.isBlank(value))
        {
            column.setValue(this.dateFormatter.format(key, value));
        }
    }

    private String defaultFormat(String type, String format)
    {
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
        context.put("BaseCatalogName", baseCatalogName);
        context.put("BaseSchemaName", baseSchemaName);
        context.put("TableName", tableName2);
        context.put("ColumnName", column.getName());
        context.put("Ordinal", StringUtils.fromInt(column.getOrdinal()));
        context.put("DataTypeName", typeDetectionScheme == SchemaRegistry.DetectionScheme.NONE ? "string" : column.getDataType());
        context.put("OTHER:COLUMNID", column.getColumnId());
        context.put("IsKey", StringUtils.toStringValue(column.isKey()));
        context.put("OTHER:FORMAT", column.getFormat());
        context.put("IsStandardColumn", StringUtils.toStringValue(column.isStandard()));
        context.put("Description", column.getDescription());

        if (column.hasHyperlink())
        {
            context.put("OTHER:HYPERLINK", column.getHyperlinkSource());
        }

        if (!StringUtils.isBlank(column.getMultiValue()))
        {
            context.put("OTHER:ISMULTI", column.getMultiValue());
        }

        context.put("IsPseudoColumn", StringUtils.toStringValue(column.isPseudo()));
        context.put("other:isSheetEmpty", StringUtils.toStringValue(sheetEmpty));
        context.put("other:primary", StringUtils.toStringValue(column.isPrimary()));
        context.put("other:maxrows", StringUtils.fromInt(column.getMaxRows()));
        context.put("IsReadOnly", StringUtils.toStringValue(column.isReadOnly()));

        if (!column.isReadOnly())
        {
            context.put("IsInsertable", StringUtils.toStringValue(column.isInsertable()));
            context.put("IsRequired", StringUtils.toStringValue(column.isRequired()));
            context.put("IsUpdateable", StringUtils.toStringValue(column.isUpdateable()));
        }

        context.finish();
    }

    @Override
    public String getName()
    {
        return null;
    }
}
