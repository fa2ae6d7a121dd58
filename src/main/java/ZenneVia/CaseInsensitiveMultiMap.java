package ZenneVia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/*
 * This class provides multiple values with the same name. Names are
 * case insensitive.
 */
class CaseInsensitiveMultiMap implements ParameterSource
{
    /*
     * We store a vector of values associated with a key instead of managing
     * the multiple keys.
     */

    // comparison should be case in-sensitive
    private Hashtable<String, Vector<String>> vh = new Hashtable<String, Vector<String>>();

    @Override
    public String getFirstValue(String key) throws ProcedureException
    {
        return getValue(key, 0);
    }

    @Override
    public String getValue(String key, int foundIndex) throws ProcedureException
    {
        key = key.toLowerCase();

        if(vh.containsKey(key))
        {

            Vector v = vh.get(key);

            if(v != null && v.size() > 0)
            {
                return (String)v.get(foundIndex);
            }
        }

        return "";
    }

    @Override
    public int countKeys(String subKeyName) throws ProcedureException
    {
        int keysCount = vh.size();

        return keysCount;
    }

    @Override
    public String[] getAllKeys()
    {
        return listKeys("");
    }

    @Override
    public String[] listKeys(String subKeyName)
    {
        Vector hvKeys = new Vector();
        Enumeration enumTT = vh.keys();

        while(enumTT.hasMoreElements())
        {
            hvKeys.add(enumTT.nextElement());
        }

        return (String[])hvKeys.toArray(new String[0]);
    }

    @Override
    public void addValue(String key, String value) throws ProcedureException
    {
        setValue(key, value, 0);
    }

    @Override
    public void appendValue(String key, String value) throws ProcedureException
    {
        setValue(key, value, countKeys(key));
    }

    @Override
    public void setValue(String key, String value, int foundIndex) throws ProcedureException
    {
        key = key.toLowerCase();

        Vector v = null;
        if(vh.containsKey(key))
        {
            v = (Vector)vh.get(key);

        }

        if(v == null)
        {
            v = new Vector();
            vh.put(key, v);
        }

        if(foundIndex > -1 && foundIndex < v.size())
        {
            v.set(foundIndex, value);
        }

        else
        {
            v.add(value);
        }
    }

    @Override
    public void clearAll(String key) throws ProcedureException
    {
        // key parameter is not used here, all values are cleared
        vh.clear();
    }

    @Override
    public void copyFrom(ParameterSource ps) throws ProcedureException
    {
        clearAll("");

        CaseInsensitiveMultiMap cm = (CaseInsensitiveMultiMap)ps;

        if(cm != null)
        {
            Enumeration keys = cm.vh.keys();

            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                Vector vv = (Vector)cm.vh.get(key);

                vh.put(key, new Vector(vv));
            }
        }
    }

    @Override
    public void loadRows(Vector vRows) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // nothing to do
    }

    @Override
    public boolean isLocked()
    {
        // always support modifications
        return false;
    }

    @Override
    public void loadMap(HashMap map) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    @Override
    public HashMap getTable() throws ProcedureException
    {
        // no access to the internal map
        return null;
    }

    @Override
    public Vector getRows() throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    @Override
    public int countRows(String key) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
    @Override
    public String getRowValue(int rowIndex) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
    @Override
    public void setRows(String colName, Vector colValues) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
}
