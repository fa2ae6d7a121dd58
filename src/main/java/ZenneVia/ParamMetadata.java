package ZenneVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of the parameters of one execution: ? parameters by position (from 1, as in JDBC) and
 * @name parameters by name (without the @, in any case).
 */
public class ParamMetadata {
    private final List<ParamValue> positional = new ArrayList<ParamValue>();
    private final Map<String, Object> named = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public void setValue(int index, Object value) {
        while (positional.size() < index) {
            positional.add(new ParamValue(null, null));
        }
        positional.get(index - 1).value = value;
        positional.get(index - 1).bound = true;
    }

    // the number of ? parameters up to the last one given a value
    public int size() {
        return positional.size();
    }

    // the ? parameter at the index (from 0)
    public ParamValue get(int index) {
        return positional.get(index);
    }

    public void setValue(String name, Object value) {
        named.put(name.startsWith("@") ? name.substring(1) : name, value);
    }

    public Map<String, Object> getNamedValues() {
        return named;
    }

    // the value of a parameter of the statement; throws when none was given
    Object valueOf(SqlLiteral parameter) throws ProcedureException {
        int index = parameter.getParameterIndex();
        if (index >= 0 && index < positional.size() && positional.get(index).bound) {
            return positional.get(index).value;
        }
        String name = parameter.getName();
        if (index < 0 && name.startsWith("@") && named.containsKey(name.substring(1))) {
            return named.get(name.substring(1));
        }
        String shown = index >= 0 ? String.valueOf(index + 1) : name;
        throw ErrorFactory.create("No value was given for the parameter {0}.", shown);
    }
}
