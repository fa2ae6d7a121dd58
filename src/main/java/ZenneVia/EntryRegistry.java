/*
 * Maps keys to data connections in a list searched with case ignored. Both methods synchronize on
 * the registry, so the lookup and the insert in setEntry happen as one step.
 */
package ZenneVia;

import java.util.ArrayList;

final class EntryRegistry {
    public final ArrayList<RegistryEntry> entries = new ArrayList<>();

    /**
     * Linear scan that returns the first matching entry, or null when none matches.
     */
    public synchronized RegistryEntry findEntry(String key) {
        for (RegistryEntry entry : this.entries) {
            if (StringUtils.equalsIgnoreCase(key, entry.key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * An existing key only has its connection replaced, so no duplicate key is added.
     */
    public synchronized void setEntry(String key, DataConnection connection) {
        RegistryEntry entry = findEntry(key);
        if (entry != null) {
            entry.connection = connection;
            return;
        }
        entry = new RegistryEntry();
        entry.key = key;
        entry.connection = connection;
        this.entries.add(entry);
    }
}
