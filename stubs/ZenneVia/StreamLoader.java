// Stand-in for the outside session engine's stream-loading side (SessionEngine is one).
package ZenneVia;

import java.io.InputStream;

public interface StreamLoader {

    void load(InputStream stream);
}
