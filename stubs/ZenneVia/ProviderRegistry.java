// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the providers of
// its built-in databases (information_schema and mysql). It keeps the providers it is given; they serve no
// tables here.
package ZenneVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProviderRegistry {
    private final Map<String, BaseProvider> named = new TreeMap<String, BaseProvider>(String.CASE_INSENSITIVE_ORDER);
    private final List<BaseProvider> providers = new ArrayList<BaseProvider>();

    public void register(String name, BaseProvider provider) {
        named.put(name, provider);
    }

    public void addProvider(BaseProvider provider) {
        providers.add(provider);
    }

    // the names of the tables the providers serve in the schema: the stand-in providers serve none
    public List<String> loadTables(SchemaDefinition schema) {
        return new ArrayList<String>();
    }
}
