/*
 * Wraps a SessionEngine and registers itself as the engine's callback. Each engine event is
 * forwarded to the optional SessionCallback, and events are dropped when none is given. The
 * constructor sets default engine properties while the configuring flag is true. ApiException from
 * later operations is rethrown as RuntimeProtocolException.
 */
package ZenneVia;

import java.io.InputStream;
import java.util.List;

public class SessionWrapper implements SessionCallback
{
	private SessionEngine dll = null;
    private SessionCallback sessionCB = null;

    public SessionWrapper()
    {
        this(null);
    }

    public SessionWrapper(SessionCallback cb)
    {
        this(cb, null);
    }

    public SessionWrapper(SessionCallback cb, Object dllLogSource)
    {
        sessionCB = cb;

        try
        {
            // With no log source given, the wrapper itself is used as one.
            dll = new SessionEngine(this, dllLogSource == null ? this : dllLogSource);

            dll.configuring = true;

            dll.setTracing(false);
            dll.setName("");
            dll.setLogLevel(4);
            dll.setDescription("");
            ((SessionEngineBase)dll).setLocation("");
            dll.setTag("");
            dll.setQuiet(true);
            ((SessionEngineBase)dll).setAutoReset(true);
        }

        catch(ApiException e)
        {
        }

        // The flag is cleared after setup even when a setter threw ApiException, which the empty
        // catch swallows.
        dll.configuring = false;
    }

    public int getColumnCount()
    {
        List columns = dll.getColumns();
        return columns.size();
    }

    public String getColumnName(int idx)
    {
        // idx must be within the engine's current column list.
        ColumnInfo column = dll.getColumns().get(idx);
        return column.getName();
    }

    public String getCurrentDatabase()
    {
        return dll.getDatabase();
    }

    public String getPropertyValue(String propname)
    {
        try
        {
            return dll.getProperty(propname);
        }

        catch(ApiException e)
        {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setProperty(String prop)
    {
        try
        {
            ((SessionEngineBase)dll).setProperty(prop);
        }

        catch(ApiException e)
        {
            throw new RuntimeProtocolException(e);
        }
    }

    public void reset()
    {
        try
        {
            dll.reset();
        }

        catch(ApiException e)
        {
            throw new RuntimeProtocolException(e);
        }
    }

    public void loadStream(InputStream receiveStream)
    {
        try
        {
            ((StreamLoader)dll).load(receiveStream);
        }

        catch(ApiException e)
        {
            throw new RuntimeProtocolException(e);
        }
    }

    public void dispose()
    {
        try
        {
        	// Disposing is skipped when no engine exists.
        	if(dll != null)
        	{
        		dll.dispose();
        	}
        }

        catch(ApiException e)
        {
            throw new RuntimeProtocolException(e);
        }
    }

	/**
	 * This and the following callbacks do nothing when the wrapper was built without a callback.
	 */
	@Override
	public void onRowsChanged(int pRecord, boolean[] pAllMatch)
	{
		if(sessionCB != null)
		{
			sessionCB.onRowsChanged(pRecord, pAllMatch);
		}
	}

	@Override
	public void onRowChanged(int pRecord)
	{
		if(sessionCB != null)
		{
			sessionCB.onRowChanged(pRecord);
		}
	}

	@Override
	public void onCellUpdate(String pTable, int pRow, int pColumn, String pValue, boolean[] pAllDidMatch)
	{
		if(sessionCB != null)
		{
			sessionCB.onCellUpdate(pTable, pRow, pColumn, pValue, pAllDidMatch);
		}
	}

	@Override
	public void onColumnsChanged(String[] pColumnNames, boolean[] pAllDidMatch)
	{
		if(sessionCB != null)
		{
			sessionCB.onColumnsChanged(pColumnNames, pAllDidMatch);
		}
	}

	@Override
	public void onDataReceived(byte[] pData, String pDataType, long pDataSize, int pApplicationData)
	{
		if(sessionCB != null)
		{
			sessionCB.onDataReceived(pData, pDataType, pDataSize, pApplicationData);
		}
	}
}
