// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its MySQL engine
// for one connection. It keeps what it is given and speaks no protocol.
package ZenneVia;

import java.util.Properties;

public class MySqlEngine extends ServerEngine {
    private final ListenerBase listener;
    private final String connectionString;
    private final Properties configuration;
    private final ProviderRegistry providers;

    public MySqlEngine(ListenerBase listener, String connectionString, Properties configuration,
            ProviderRegistry providers) {
        this.listener = listener;
        this.connectionString = connectionString;
        this.configuration = configuration;
        this.providers = providers;
    }
}
