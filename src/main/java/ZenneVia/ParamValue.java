package ZenneVia;

/**
 * One parameter of an execution: its name as the statement writes it, its java.sql.Types code (null when
 * the client gave none; the MySQL remoting then asks the driver, see CatalogAdapter.executeSql) and its value.
 */
public class ParamValue {
    private final String name;
    private Integer type;
    Object value;
    boolean bound;

    public ParamValue(String name, Integer type) {
        this.name = name;
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
