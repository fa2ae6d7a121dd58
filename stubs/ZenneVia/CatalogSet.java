// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the schemas of
// its databases, by name in any case.
package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

public class CatalogSet {
    private final Map<String, SchemaDefinition> schemas = new TreeMap<String, SchemaDefinition>(String.CASE_INSENSITIVE_ORDER);

    // the schema of the name, null when there is none
    public SchemaDefinition getSchema(String name) {
        return schemas.get(name);
    }

    public void addSchema(SchemaDefinition schema) {
        schemas.put(schema.getName(), schema);
    }
}
