package ZenneVia;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

public class RowDeleter extends BaseCommand implements CommandListener, ResultListener
{
	Hashtable rowResults = new Hashtable();
	
	@Override
	public void execute(RequestContext reader) throws ProcedureException
	{
		init(reader);
		loadSheet(reader);   
		if (query.getWhere() != null)
		{
			if (query.getWhere().getSubquery() != null)
			{
				// delete the rows listed in the subquery table and record the results
				recordResults();
				// Counts the distinct row ids the responses confirmed as deleted.
				context.setOutput("@affectedrows", StringUtils.fromInt(java.util.Collections.frequency(rowResults.values(), StringUtils.toStringValue(true))));
				context.finish();
			}
			else
			{
				// perform the deletion
				String restUrl = baseUrl + rowCache.getResourcePath() + rowCache.getIdQuery();

				// do not fail the delete on non-existing row ids
				// when IgnoreRowsNotFound is set for a sheet:
				TableInfo tableInfo = rowCache.getTableInfo();
				if(connection.getBoolean("IgnoreRowsNotFound", false) &&
					StringUtils.equalsIgnoreCase(tableInfo.get("OTHER:OBJECTTYPE"), "Sheets"))
				{
					restUrl += "&ignoreRowsNotFound=true";
				}
				
				props.set("url", restUrl);
				props.set("requesttype", "DELETE");
				props.set("jsonPath", "/json");
				context.execute(new JsonRestDataSource(true), props, this);
				// a sheet's rows: the ones the response lists as deleted
				context.setOutput("@affectedrows", StringUtils.isNullOrEmpty(tableInfo.get("OTHER:OBJECTTYPE")) ? "1" : StringUtils.fromInt(rowResults.size()));
				context.finish();
			}
		} 
	}

	/**
	 * Results go to table LastResultInfo, which is cleared first. Each id gets one row, in
	 * Hashtable order, which is unspecified.
	 */
	private void recordResults() throws ProcedureException
	{
		String collidecol = "RowId";
		String tableName = query.getWhere().getSubquery().getTable().getName();
		TableLookup rrs = this.connection.getTableLookup();
		try
		{
			// get the rows listed in the subquery table
			ParameterSource[] tuples = null;
			if (!StringUtils.isNullOrEmpty(tableName))
			{
				tuples = rrs.getRows(tableName);
			}
			// delete the rows in batches
			if (tuples != null && tuples.length > 0)
			{
				deleteRowsInBatches(tuples, collidecol);
			}
			// finally save results
			ColumnInfo[] ci = new ColumnInfo[]
			{ new ColumnInfo(collidecol, Types.VARCHAR, 30), new ColumnInfo("Success", Types.VARCHAR, 8) };
			rrs.clearRows("LastResultInfo");
			rrs.setColumns(ci);
			Enumeration e = this.rowResults.keys();
			while (e.hasMoreElements())
			{
				Object id = e.nextElement();
				// write row execution results into ResultSet:
				ParameterSource curr = this.context.createResult();
				curr.set("Success", (String) this.rowResults.get(id));
				curr.set(collidecol, (String) id);
				rrs.addRow("LastResultInfo", curr);
			}
		}
		catch (Exception ex)
		{
			throw SqlExceptions.wrap(ex);
		}
	}
	/**
	 * BatchSize 0 means no count limit. A row that would push the URL past MaxDeleteURLLength, or
	 * the batch past BatchSize, starts a new request.
	 */
	private void deleteRowsInBatches(ParameterSource[] tuples, String collidecol) throws ProcedureException
	{
		int batchSize = this.connection.getInt("BatchSize", 0);
		int maxURLLen = this.connection.getInt("MaxDeleteURLLength", 3500);
		// account for the IgnoreRowsNotFound suffix in the URL length:
		boolean ignoreRowsNotFound = this.connection.getBoolean("IgnoreRowsNotFound", false);
		String ignoreRowsNotFoundAppendix = (ignoreRowsNotFound) ? "&ignoreRowsNotFound=true" : "";
		int ignorerowsAppendixLen = ignoreRowsNotFoundAppendix.length();
		// Fixed URL part. For example, base plus path of 40 gives 45 here, and ten-character ids
		// then add 10 for the first and 11 for each later one.
		int idxLength = 0 +
			this.baseUrl.length() +
			this.rowCache.getResourcePath().length() +
			"?ids=".length() +
			ignorerowsAppendixLen;
		int currURLLen = idxLength;
		StringBuilder ids2delete = new StringBuilder();
		int currBatchSize = 0;
		for (int row = 0; row < tuples.length; row++)
		{
			int currRowIdLen = 0;
			// Every tuple must carry a non-null RowId.
			String rowid = tuples[row].get(collidecol);
			currRowIdLen = rowid.length();
			boolean curbuilderIsEmpty = (ids2delete.length() == 0);
			boolean isLastTupleInSet = (tuples.length - 1 == row);
			boolean batchSizeLimitExceeded = ((batchSize == 0) ? false : (currBatchSize + 1 > batchSize));
			boolean urllimitExceeded = (currURLLen + ((curbuilderIsEmpty) ? 0 : ",".length()) + currRowIdLen > maxURLLen);
			if (batchSizeLimitExceeded || urllimitExceeded)
			{
				// not adding the current row to the batch, but to the next one
				sendDeleteRequest(ignoreRowsNotFound, ids2delete);
				// reset the id list builder
				ids2delete.setLength(0);
				currBatchSize = 0;
			}
			currURLLen = appendRowId(idxLength, ids2delete, rowid);
			currBatchSize++;
			// The last tuple flushes whatever batch is pending.
			if (isLastTupleInSet)
			{
				sendDeleteRequest(ignoreRowsNotFound, ids2delete);
			}
		}
	}
	/**
	 * Returns the URL length including this id. Duplicate ids share one result entry.
	 */
	private int appendRowId(int idxLength, StringBuilder ids2delete, String rowid)
	{
		// mark the row as not deleted until the response confirms it:
		this.rowResults.put(rowid, StringUtils.toStringValue(false));
		// if that's not a first row in a set - add a comma
		int currURLLen = idxLength + ids2delete.length();
		if (ids2delete.length() > 0)
		{
			ids2delete.append(",");
			currURLLen++;
		}
		ids2delete.append(rowid);
		currURLLen += rowid.length();
		return currURLLen;
	}
	private void sendDeleteRequest(boolean ignoreRowsNotFound,
		StringBuilder ids2delete) throws ProcedureException
	{
		String restUrl = this.baseUrl + this.rowCache.getResourcePath() + "?ids=" + ids2delete.toString()
			+ ((ignoreRowsNotFound) ? "&ignoreRowsNotFound=true" : "");
		this.props.set("url", restUrl);
		this.props.set("requesttype", "DELETE");
		this.props.set("jsonPath", "/json");
		this.context.execute(new JsonRestDataSource(true), this.props, this);
		try
		{
			// Pause 300 ms between requests. An interrupt only restores the flag and the deletes
			// continue.
			Thread.sleep(300L);
		}
		catch (Exception ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public String getName()
	{
		return null;
	}

	/**
	 * Each "result" value is an id confirmed deleted and overwrites its false marker.
	 */
	@Override
	public void processItem(ParameterSource ps) throws ProcedureException
	{
		int cntr = 0;
		String curr = ps.get("result", cntr);
		while (curr != null)
		{
			cntr++;
			this.rowResults.put(curr, StringUtils.toStringValue(true));
			curr = ps.get("result", cntr);
		}
	}
}
