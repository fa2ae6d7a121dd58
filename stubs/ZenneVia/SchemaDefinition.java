// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a schema of its
// built-in databases: its name (INFORMATION_SCHEMA unless given) and its table names.
package ZenneVia;

import java.util.List;

public class SchemaDefinition {
    private final String name;
    private List<String> tables;

    public SchemaDefinition() {
        this("INFORMATION_SCHEMA");
    }

    public SchemaDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getTables() {
        return tables;
    }

    public void setTables(List<String> tables) {
        this.tables = tables;
    }
}
