package ZenneVia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sorts the source rows into insert and update batches of up to 99 rows, sends each full batch,
 * and records one success or failure result per key value.
 */
public class BatchRowWriter extends BaseCommand implements CommandListener
{
    // The sheetId.
    private String sheetId;
    // This flag indicates if the query has a parent sheet.
    private boolean hasSheet;
    // The json builder containing the rows for update.
    private JsonBuilder updateJson;
    // A json builder for the inserts.
    private JsonBuilder insertJson;
    // The row data for the batch.
    private ColumnMapping rowSource;
    // The row index.
    private int rowIndex = 0;
    // A counter for the updates.
    private int updateCount = 0;
    // A counter for the inserts.
    private int insertCount = 0;
    // keep an array of your results to send at the completion.
    Vector<ParameterSource> results = new Vector<>();
    // a map to store your results by their key.
    private Hashtable<String, ParameterSource> resultsByKey = new Hashtable<>();
    // keep an array of your keys for insert and update.
    Vector<String> keys = new Vector<>();
    // the keys of the current update batch.
    Vector<String> updateKeys = new Vector<>();
    // the keys of the current insert batch.
    Vector<String> insertKeys = new Vector<>();
    // the keys of the batch being sent, and the index of the next one its response gives.
    private Vector<String> batchKeys;
    private int resultIndex;
    // This flag indicates if the [External Id Column] column was specified.
    private boolean hasExternalIdColumn;
    // The key column name for the row update/insert.
    private String keyColumn;
    // The id of the key column.
    private String externalIdColumnId;
    // The page size for reading row values.
    private int pageSize2;
    // The max number of rows for the key column.
    private int maxRows;
    // The column count.
    private int columnCount;
    // The row reader.
    private RowAccessor rowReader;
    // The sink that classifies the rows and writes the output.
    private ChunkStrategy sink;
    // The max batch size.
    private int batchSize;
    // The sheet's meta data.
    private ColumnSet tableMetadata;

    /**
     * Initializes this instance with the specified reader.
     *
     * @param rowReader – The row reader.
     *
     * @throws ProcedureException – A generic exception.
     */
    public void initialize(RequestContext rowReader) throws ProcedureException
    {
        // The order matters: the column metadata must be loaded before findPrimaryKey, and
        // hasSheet and sheetId must be set before readExternalIdColumn, which may replace the
        // primary key column.
        init(rowReader);
        loadSheet(rowReader);
        tableMetadata = rowCache.getColumns();
        // A batch is sent as soon as its count reaches this size.
        batchSize = 99;
        updateJson = new JsonBuilder();
        insertJson = new JsonBuilder();

        hasSheet = query.insertClause().getQuery() != null;
        if (hasSheet)
        {
            sheetId = query.insertClause().getQuery().getTable().getName();
        }
        findPrimaryKey();
        readExternalIdColumn();

        // Create the reader used for batch operations.
        this.rowReader = createRowReader();

        // We require that the key column appears in the query.
        if (this.rowReader.indexOf(keyColumn) < 0)
        {
            throw ErrorFactory.create("The key column specified: '{0}'; must be included in the statement.",
                    keyColumn);
        }

        // This contains row data and column names.
        rowSource = new ColumnMapping(this.rowReader, query.insertClause().getItems(),
                query.insertClause().getItems(), query.insertClause().getTable(), connection);
        // Set the column count.
        columnCount = this.rowReader.getColumnCount();
        // Use the configured page size.
        pageSize2 = StringUtils.parseInt(props.get("pagesize"), 500);
    }

    /**
     * Executed once the reader has been initialized.
     * <p>
     * This method loops over the rows, classifies each row and, determines if
     * it is an update or insert. It adds them based on each type.
     *
     * @throws ProcedureException – The requested batch row operation is not
     *             supported.
     */
    public void processRows() throws ProcedureException
    {
        try
        {
            while (this.rowReader.next())
            {
                // Incremented before the row is processed, so row numbers in error messages start
                // at 1.
                this.rowIndex++;
                processRow(this.rowReader);
            }
        }
        finally
        {
            // The reader is closed even when a row throws.
            this.rowReader.close();
        }
    }

    /**
     * Writes out any pending Inserts and Updates.
     *
     * @throws ProcedureException – Problem sending to the service.
     */
    public void flushBatches() throws ProcedureException
    {
        // Inserts are sent before updates, and only batches that hold rows are sent.
        if (this.insertCount > 0)
        {
            sendBatch(BatchOperation.INSERT);
        }
        if (this.updateCount > 0)
        {
            sendBatch(BatchOperation.UPDATE);
        }
    }

    /**
     * Collects the results of the processed keys and writes them out.
     *
     * @throws ProcedureException – The results could not be written.
     */
    public void collectResults() throws ProcedureException
    {
        // Add all the results. Either Success or Errored.
        for (String key : keys)
        {
            // Keys without a result are skipped.
            if (resultsByKey.containsKey(key))
            {
                // Results follow the order in which keys were read. A key that appears twice in
                // keys has its one result added twice.
                results.add(resultsByKey.get(key));
            }
        }
        if (hasSheet)
        {
            // The sheet output has four VARCHAR columns: RowId, the key column, Success and
            // ErrorMessage.
            ColumnInfo[] columnMeta = new ColumnInfo[4];
            columnMeta[0] = new ColumnInfo("RowId", Types.VARCHAR, 32);
            columnMeta[1] = new ColumnInfo(keyColumn, Types.VARCHAR, 32);
            columnMeta[2] = new ColumnInfo("Success", Types.VARCHAR, 8);
            columnMeta[3] = new ColumnInfo("ErrorMessage", Types.VARCHAR, 2000);
            SheetHelper.writeResults(columnMeta, this.connection.getTableLookup(), results);
            for (ParameterSource result : results)
            {
                context.setOutput("@affectedrows", result.get("@affectedrows"));
                context.finish();
            }
        }
        else
        {
            // Only the first result is reported. With an empty results list, get(0) throws
            // ArrayIndexOutOfBoundsException.
            ParameterSource result = results.get(0);
            context.setOutput("@affectedrows", result.get("@affectedrows"));
            context.finish();
            // A second output row carries the row id and key of that result.
            context.setOutput("RowId", result.get("RowId"));
            context.setOutput(keyColumn, result.get(keyColumn));
            context.finish();
        }
    }

    /**
     * Finds the Primary Key on the table.
     *
     * @throws ProcedureException
     */
    private void findPrimaryKey() throws ProcedureException
    {
        // The first column flagged other:primary wins. If no column is flagged, keyColumn stays
        // null.
        for (int i = 0; i < tableMetadata.size(); i++)
        {
            ColumnInfo column = tableMetadata.getColumn(i);
            if (StringUtils.toBoolean(column.getAttribute("other:primary"), false))
            {
                keyColumn = column.getName();
                externalIdColumnId = column.getAttribute("OTHER:COLUMNID");
                // maxRows is 0 when the attribute is absent.
                maxRows = StringUtils.parseInt(column.getAttribute("other:maxrows"), 0);
                break;
            }
        }
    }

    /**
     * Uses the external id column as the key column when one was specified.
     *
     * @throws ProcedureException
     */
    private void readExternalIdColumn() throws ProcedureException
    {
        // Look up the external id column name.
        String externalId = lookupExternalId();
        // hasExternalIdColumn is set as a side effect of lookupExternalId, so that call has to
        // come first.
        if (hasExternalIdColumn)
        {
            if (StringUtils.isBlank(externalId))
            {
                throw ErrorFactory.create("'ExternalIdColumn' has been specified but its value is empty.");
            }
            // Look up the column details.
            ColumnInfo column;
            try
            {
                // Validate the external id column.
                column = tableMetadata.getColumn(externalId);
                // a pseudo column (RowId) has no column id the sheet's rows can be matched by
                if (column.getAttribute("OTHER:COLUMNID") == null) throw new IllegalArgumentException(externalId);
            }
            catch (Exception ex)
            {
                // An unknown name and a column without a column id both lead to this single error.
                throw ErrorFactory.create("The 'ExternalIdColumn' value '{0}' does "
                        + "not refer to a valid column in the table.", externalId);
            }
            // The external id column replaces the primary key, and its column id is used to pick
            // the key cell out of each response row.
            keyColumn = externalId;
            externalIdColumnId = column.getAttribute("OTHER:COLUMNID");
        }
    }

    /**
     * @return The external id column name, or null when none was specified.
     * @throws ProcedureException
     */
    private String lookupExternalId() throws ProcedureException
    {
        String exportId = null;
        // Without a sheet, the value comes from the first insert item named ExternalIdColumn,
        // compared without case. With a sheet, it is read from the sheet's cursor at its current
        // position.
        if (!hasSheet)
        {
            for (SqlExpression item : query.insertClause().getItems())
            {
                if (StringUtils.equalsIgnoreCase(item.getName(), "ExternalIdColumn"))
                {
                    hasExternalIdColumn = true;
                    return item.getValue().asString(null);
                }
            }
        }
        else
        {
            // A cursor to lookup the Sheet.
            ResultCursor cursor = null;
            try
            {
                this.tableLookup = this.connection.getTableLookup();
                cursor = this.tableLookup.find(TableContext.named(this.sheetId).build().getName());
                if (cursor.hasRows())
                {
                    int externalIdIndex = cursor.indexOf("ExternalIdColumn");
                    if (externalIdIndex >= 0)
                    {
                        hasExternalIdColumn = true;
                        exportId = cursor.getValue(externalIdIndex);
                    }
                }
            }
            catch (Exception ex)
            {
                throw SqlExceptions.wrap(ex);
            }
            finally
            {
                // The cursor is closed even when the lookup fails.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return exportId;
    }

    protected void prepareSink() throws ProcedureException
    {
        // This runs on every setSink, so a replacement sink receives the same key column, column
        // id, max rows and page size.
        sink.prepare(context, props, connection, rowCache.getTableInfo().get("OTHER:VIEWID"), keyColumn, externalIdColumnId, maxRows, pageSize2);
    }

    /**
     * Processes a single row.
     * 
     * @param reader – The row accessor.
     * 
     * @throws ProcedureException = Top level exception is thrown.
     */
    private void processRow(RowAccessor reader) throws ProcedureException
    {
        // Every row has to name the same external id column as the key column in use.
        if (hasExternalIdColumn)
        {
            checkExternalId(reader);
        }
        BatchOperation operationType = classifyRow(reader);
        // An unsupported row under SkipSink switches to ErrorSink and is then classified again;
        // under ErrorSink it throws. The recursion therefore goes at most one level deep.
        if (isSupported(operationType))
        {
            addRow(operationType, reader);
        }
        else
        {
            // The sink was switched; classify the row again.
            processRow(reader);
        }
    }

    /**
     * @param reader
     * @throws ProcedureException
     */
    private void checkExternalId(RowAccessor reader) throws ProcedureException
    {
        String value = reader.getValue("ExternalIdColumn");
        if (!StringUtils.equalsIgnoreCase(value, keyColumn))
        {
            throw ErrorFactory.create("All rows must specify the same value for "
                    + "'ExternalIdColumn'. Expected '{0}' but found '{1}' at row "
                    + "index {2}.", keyColumn, value, this.rowIndex);
        }
    }

    /**
     *
     * @param operationType
     * @return
     * @throws ProcedureException
     */
    private boolean isSupported(BatchOperation operationType) throws ProcedureException
    {
        if (operationType == BatchOperation.UN_SUPPORTED && this.getSink() instanceof SkipSink)
        {
            setSink(new ErrorSink());
            return false;
        }
        if (operationType == BatchOperation.UN_SUPPORTED && this.getSink() instanceof ErrorSink)
        {
            throw ErrorFactory.create("There is an error with the operation.");
        }
        return true;
    }

    /**
     * @param operationType
     * @param reader
     * @throws ProcedureException
     */
    private void addRow(BatchOperation operationType, RowAccessor reader) throws ProcedureException
    {
        // Every type other than INSERT, including UN_SUPPORTED when the sink is of another kind,
        // goes to the update batch.
        if (operationType == BatchOperation.INSERT)
        {
            addInsert(reader);
        }
        else
        {
            addUpdate(reader);
        }
    }

    /**
     * Adds the row to the update batch, sending the batch when it is full.
     *
     * @param accessor   - The row value accessor.
     */

    private void addUpdate(RowAccessor accessor) throws ProcedureException
    {
        // An update addresses its row by the row id the sink resolves from the key value; inserts
        // carry no id.
        String keyValue = findRowId(accessor.getValue(this.keyColumn));
        // The index is the row's position within the current batch. For example, the third pending
        // update writes /json[2]/id.
        updateJson.set("/json[" + this.updateCount + "]/id", keyValue, CellFormatType.ID);
        addCells(updateJson, accessor, rowSource, updateCount);
        trackKey(accessor, BatchOperation.UPDATE);
        this.updateCount++;
        // The send has to come before the reset, because sendBatch reads updateKeys and
        // updateJson. New objects are assigned rather than cleared, so batchKeys keeps the keys
        // that were sent.
        if (this.updateCount == this.batchSize)
        {
            sendBatch(BatchOperation.UPDATE);
            this.updateCount = 0;
            this.updateKeys = new Vector<String>();
            // Clear the builder, ready for the next batch.
            this.updateJson = new JsonBuilder();
        }

    }

    /**
     * Adds the row to the insert batch, sending the batch when it is full.
     *
     * @param accessor   - The row value accessor.
     */
    private void addInsert(RowAccessor accessor) throws ProcedureException
    {
        addCells(insertJson, accessor, rowSource, insertCount);
        trackKey(accessor, BatchOperation.INSERT);
        this.insertCount++;
        // Same reset as for updates: send first, then new objects, so batchKeys still holds the
        // sent keys.
        if (this.insertCount == this.batchSize)
        {
            sendBatch(BatchOperation.INSERT);
            this.insertCount = 0;
            this.insertKeys = new Vector<String>();
            // Clear the builder, ready for the next batch.
            this.insertJson = new JsonBuilder();
        }
    }

    /**
     * @param value
     * @return The value as prepared by the sink.
     * @throws ProcedureException
     */
    protected String findRowId(String value) throws ProcedureException
    {
        return this.sink.findRowId(value);
    }

    /**
     *
     * @param accessor
     * @param operation
     * @throws ProcedureException
     */
    private void trackKey(RowAccessor accessor, BatchOperation operation) throws ProcedureException
    {
        // Duplicates are rejected only within the current batch of the same type. The same key in
        // a later batch, or once as an insert and once as an update, is accepted.
        String key = accessor.getValue(this.keyColumn);
        if (operation == BatchOperation.INSERT)
        {
            if (this.insertKeys.contains(key))
            {
                throw ErrorFactory.create("Duplicate key value '{0}' found in the batch.", key);
            }
            this.insertKeys.add(key);
        }
        else
        {
            if (this.updateKeys.contains(key))
            {
                throw ErrorFactory.create("Duplicate key value '{0}' found in the batch.", key);
            }
            this.updateKeys.add(key);
        }
        this.keys.add(key);
    }

    /**
     * Sends the pending batch to the server; inserts use POST, updates PUT.
     *
     * @param operationType – The batch operation type.
     *
     * @throws ProcedureException – An error occurred while sending the request.
     */
    private void sendBatch(BatchOperation operationType) throws ProcedureException
    {
        String url = baseUrl + rowCache.getResourcePath();
        String method = "PUT";
        String payloadJson = batchJson(operationType);
        if (operationType == BatchOperation.INSERT)
        {
            method = "POST";
        }
        // The response gives the rows in the order of the batch's keys.
        batchKeys = operationType == BatchOperation.INSERT ? insertKeys : updateKeys;
        resultIndex = 0;
        // Send the batch and add error context info to the results.
        try
        {
            sendRequest(url, method, payloadJson);
        }
        catch (ProcedureException ex)
        {
            // A failed send does not propagate. Every key in the batch gets a failed result
            // instead, which replaces any success already recorded for it.
            recordBatchError(operationType, ex);
        }
    }

    /**
     * @param operation
     * @param ex
     */
    private void recordBatchError(BatchOperation operation, ProcedureException ex) throws ProcedureException
    {
        // This local variable hides the keys field; only the keys of the failed batch are marked.
        Vector keys = updateKeys;
        String errorMessage = ex.getMessage();
        String statusCode = ex.getStatusCode();
        if (operation == BatchOperation.INSERT)
        {
            keys = insertKeys;
        }
        for (String key : (Vector<String>) keys)
        {
            ParameterSource result = this.context.createResult();
            result.set(this.keyColumn, key);
            result.set("Success", "false");
            result.set("@affectedrows", "0");
            result.set("ErrorMessage", errorMessage);
            result.set("ErrorStatusCode", statusCode);
            this.resultsByKey.put(key, result);
        }
    }

    /**
     * Gets the row reader.
     *
     * @return The row reader.
     *
     * @throws ProcedureException
     */
    private RowAccessor createRowReader() throws ProcedureException
    {
        try
        {
            RowAccessor reader;
            // With a sheet, rows come from the sheet's table. Otherwise the insert statement
            // itself supplies the values.
            if (this.hasSheet)
            {
                this.tableLookup = this.connection.getTableLookup();
                ResultCursor rows = this.tableLookup.find(TableContext.named(this.sheetId).build().getName());
                reader = new RowAccessor(rows);
            }
            else
            {
                reader = new RowAccessor(query.insertClause(), tableMetadata);
            }
            return reader;
        }
        catch (Exception ex)
        {
            throw SqlExceptions.wrap(ex);
        }
    }

    /**
     * This method calls the sink to get the operation type.
     *
     * @param reader – The reader instance.
     *
     * @return The batch operation type.
     *
     * @throws ProcedureException
     */
    protected BatchOperation classifyRow(RowAccessor reader) throws ProcedureException
    {
        return this.sink.classify(reader);
    }

    /**
     * Returns the json value for the batch requests.
     *
     * @param operationType – The operation type.
     *
     * @return The batch json.
     */
    public String batchJson(BatchOperation operationType)
    {
        String json;
        if (operationType == BatchOperation.INSERT)
        {
            json = insertJson.toString();
        }
        else
        {
            json = updateJson.toString();
        }
        return json;
    }

    /**
     * Sends the request and passes the returned rows to this listener.
     *
     * @param url         - The service url.
     * @param requestType - The request type.
     * @param postData    - The post data.
     *
     * @throws ProcedureException – The request failed.
     */
    public void sendRequest(String url, String requestType, String postData) throws ProcedureException
    {
        // These are set on the shared props before each send, so they always describe the current
        // batch.
        props.set("url", url);
        props.set("requesttype", requestType);
        props.set("postdata", postData);
        props.set("jsonPath", "/json/result");
        props.set("subJsonPath", "/json/result/cells");
        props.add("elementmap:path", "/json/result/id");
        props.add("elementmap:name", "rowid");
        this.context.execute(new JsonRestDataSource(true), this.props, this);
    }

    @Override
    public void processItem(ParameterSource values) throws ProcedureException
    {
        // Only the key column's cell counts, which gives one result per returned row. Matching is
        // by position: the nth such cell belongs to the nth key sent, and more cells than keys
        // makes get throw.
        if (StringUtils.equalsIgnoreCase(values.get("cells_columnId"), externalIdColumnId))
        {
            String key = batchKeys.get(resultIndex++);
            ParameterSource resultData = this.context.createResult();
            resultData.set("RowId", values.get("rowid"));
            resultData.set(this.keyColumn, key);
            resultData.set("Success", "true");
            resultData.set("@affectedrows", "1");
            this.resultsByKey.put(key, resultData);
        }
    }

    /**
     * Returns the sink.
     *
     * @return The sink.
     */
    public ChunkStrategy getSink()
    {
        return this.sink;
    }

    /**
     * Sets the sink.
     *
     * @throws ProcedureException 
     */
    public void setSink(ChunkStrategy sink) throws ProcedureException
    {
        this.sink = sink;
        prepareSink();
    }

    /**
     * Gets the page size.
     *
     * @return The page size.
     */
    public int getPageSize()
    {
        return this.pageSize2;
    }

    /**
     * Gets the max rows.
     *
     * @return The max rows.
     */
    public int getMaxRows()
    {
        return this.maxRows;
    }

    /**
     * Gets the count of the columns.
     *
     * @return The column count.
     */
    public int getColumnCount()
    {
        return this.columnCount;
    }
    
}
