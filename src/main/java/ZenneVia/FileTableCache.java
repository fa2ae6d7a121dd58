package ZenneVia;

import java.io.File;
import java.util.Vector;

/**
 * This class provides functionality to cache the message schemas of a file
 * so that it can be accessed without re-reading the file.
 *
 */
class FileTableCache
{

    private Vector<CacheEntry> entries = new Vector<>();

    ///////////////////////////////////////////////////////////////////////////
    //
    // put
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This method puts the list of message definitions for the given file
     *
     * @param path      the full path of the file
     * @param entries   the list of messages in this file
     */
    public void putEntries(String path, Vector<TextMessage> entries) {
        // The file's timestamp is taken when the entries are stored; a missing file records 0.
        synchronized (this.entries) {
            long lastModified = 0;
            if (new File(path).exists()) {
                lastModified = new File(path).lastModified();
            }
            // Putting a path again updates its entry in place, so each path has at most one entry.
            CacheEntry e = this.findEntry(path);
            if (e == null) {
                e = new CacheEntry();
                this.entries.add(e);
            }
            e.path = path;
            e.lastModified = lastModified;
            e.messages = entries;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // get
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This method retrieves the list of message definitions for the given
     * file.
     *
     * If the file has not yet been cached or the file has been modified
     * since it was cached, null is returned.
     *
     * @param path      the full path to the file
     *
     * @return
     *      the list of cached message definitions or null if it has not been
     *      cached
     */
    public Vector<TextMessage> getEntries(String path) {
        synchronized (this.entries) {
            CacheEntry e = this.findEntry(path);
            if (e != null) {
                long timestamp = 0;
                if (new File(path).exists()) {
                    timestamp = new File(path).lastModified();
                }

                // An entry stored with timestamp 0 is always returned. Otherwise the file's
                // current lastModified must match exactly, and a file deleted since the put reads
                // as 0 and misses.
                if (e.lastModified == 0 || e.lastModified == timestamp) {
                    return e.messages;
                }
            }
        }

        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // findEntry
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This method retrieves the cache entry for the given file path.
     *
     * @param path      the full path to the file
     *
     * @return
     *      the cached schema entry for the given file or null if one does not
     *      exist
     */
    private CacheEntry findEntry(String path) {
        // Linear scan over all entries. Both callers hold the entries lock while it runs.
        for (int i = 0; i < this.entries.size(); i ++) {
            if (StringUtils.isEqual(this.entries.get(i).path, path)) {
                return this.entries.get(i);
            }
        }

        return null;
    }

}
