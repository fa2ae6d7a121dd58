package ZenneVia;

/**
 * A bag of named values: the inputs of an operation, a row it outputs, a row a data source hands back.
 * Names are case-insensitive, a name can hold several values, and "name#" (the script's array
 * suffix) names the same values as "name".
 */
public interface ParameterSource {

    // The first value under the key, null when there is none.
    String get(String key) throws ProcedureException;

    // The value at the index (from 0), null when there is none.
    String get(String key, int index) throws ProcedureException;

    // Replaces the value (the first one when the key holds several).
    void set(String key, String value) throws ProcedureException;

    // Appends a value, so lists built in step (e.g. elementmap:path and elementmap:name) stay parallel.
    void add(String key, String value) throws ProcedureException;

    // How many values the key holds.
    int count(String key) throws ProcedureException;

    // The index of the first value under the key, -1 when the key holds none.
    int find(String key) throws ProcedureException;

    // Removes the values under the key; clear("*") removes every value.
    void clear(String key) throws ProcedureException;

    String[] getAllKeys();

    /**
     * Copies every value of one bag into another, e.g. the script's inputs into an operation's
     * parameters; a key the target already holds is kept unless overwrite is set.
     */
    static void copy(ParameterSource from, ParameterSource to, boolean overwrite) throws ProcedureException {
        // A null source copies nothing.
        if (from == null) {
            return;
        }
        for (String key : from.getAllKeys()) {
            // Without overwrite, a key the target holds keeps all of its values. With overwrite,
            // they are replaced, not merged.
            if (to.count(key) > 0) {
                if (!overwrite) {
                    continue;
                }
                to.clear(key);
            }
            // Values are appended in order, so a key with three values gives the target three
            // values at the same indexes.
            for (int i = 0; i < from.count(key); i++) {
                to.add(key, from.get(key, i));
            }
        }
    }
}
