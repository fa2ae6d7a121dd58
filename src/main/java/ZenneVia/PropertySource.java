package ZenneVia;

/** Properties looked up by name. */
public interface PropertySource {
    // the value, or null when the name is not set
    String lookup(String name);

    // names and values in turn
    String[] toArray();
}
