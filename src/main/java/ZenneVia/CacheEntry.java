package ZenneVia;

import java.util.Vector;

/** A file's cached messages (FileTableCache) and the file's modification time when they were put. */
class CacheEntry {
    String path;
    long lastModified;
    Vector<TextMessage> messages;
}
