/*
 * Stores several string values under one name. keyOf normalizes each name by lowercasing it and
 * dropping one trailing "#". Each normalized key maps to a Vector: get reads a position in it, set
 * overwrites position 0, and add appends. The row and map operations of ParameterSource throw "Not
 * supported", and getTable returns null.
 */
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
    public String get(String key) throws ProcedureException
    {
        return get(key, 0);
    }

    @Override
    public String get(String key, int foundIndex) throws ProcedureException
    {
        key = keyOf(key);

        if(vh.containsKey(key))
        {

            Vector v = vh.get(key);

            // An index at or past the end of the vector returns null, just as a missing key does.
            if(v != null && foundIndex < v.size())
            {
                return (String)v.get(foundIndex);
            }
        }

        return null;
    }

    @Override
    public int count(String subKeyName) throws ProcedureException
    {
        // The name is normalized before lookup, so "Id" and "id#" count the same vector.
        return vh.containsKey(keyOf(subKeyName)) ? vh.get(keyOf(subKeyName)).size() : 0;
    }

    @Override
    public String[] getAllKeys()
    {
        return listKeys("");
    }

    /**
     * subKeyName plays no part in the result. All stored keys are returned in normalized form, in
     * Hashtable enumeration order.
     */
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
    public void set(String key, String value) throws ProcedureException
    {
        setValue(key, value, 0);
    }

    @Override
    public void add(String key, String value) throws ProcedureException
    {
        // Passing the current count as the index is always one past the end, so setValue appends.
        setValue(key, value, count(key));
    }

    public void setValue(String key, String value, int foundIndex) throws ProcedureException
    {
        key = keyOf(key);

        Vector v = null;
        if(vh.containsKey(key))
        {
            v = vh.get(key);

        }

        if(v == null)
        {
            v = new Vector();
            vh.put(key, v);
        }

        // An index outside the vector appends instead of padding the gap. For example, with 2
        // values, setValue at index 5 stores the value at index 2.
        if(foundIndex > -1 && foundIndex < v.size())
        {
            v.set(foundIndex, value);
        }

        else
        {
            v.add(value);
        }
    }

    /**
     * Apart from "*", the key is normalized first, so any casing removes the same entry.
     */
    @Override
    public void clear(String key) throws ProcedureException
    {
        // "*" clears all values
        if ("*".equals(key)) vh.clear(); else vh.remove(keyOf(key));
    }

    public void copyFrom(ParameterSource ps) throws ProcedureException
    {
        // Clearing first makes copyFrom a replacement rather than a merge.
        clear("*");

        // The source must be a CaseInsensitiveMultiMap or the cast throws ClassCastException. A
        // null source leaves this map empty.
        CaseInsensitiveMultiMap cm = (CaseInsensitiveMultiMap)ps;

        if(cm != null)
        {
            Enumeration keys = cm.vh.keys();

            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                Vector vv = cm.vh.get(key);

                // Each key gets its own new Vector, so later adds here do not change the source's
                // lists.
                vh.put(key, new Vector(vv));
            }
        }
    }

    public void loadRows(Vector vRows) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    public void setEnabled(boolean enabled)
    {
        // nothing to do
    }

    public boolean isLocked()
    {
        // always support modifications
        return false;
    }

    public void loadMap(HashMap map) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    public HashMap getTable() throws ProcedureException
    {
        // no access to the internal map
        return null;
    }

    public Vector getRows() throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }

    public int countRows(String key) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
    public String getRowValue(int rowIndex) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
    public void setRows(String colName, Vector colValues) throws ProcedureException
    {
        throw SqlExceptions.create(new SqlMessage("Not supported."));
    }
    @Override
    public int find(String key) throws ProcedureException
    {
        // Returns 0 when the name has at least one value and -1 otherwise.
        return count(key) > 0 ? 0 : -1;
    }

    // Names are case-insensitive; "name#" (the script's array suffix) is "name".
    private static String keyOf(String key)
    {
        // For example, "Name#" becomes "name".
        key = key.toLowerCase();
        return key.endsWith("#") ? key.substring(0, key.length() - 1) : key;
    }
}
