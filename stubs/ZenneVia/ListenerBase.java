// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its listener
// base. It keeps the options it is given and, on start, checks the server licence first. It opens no socket
// and has no MySQL wire protocol.
package ZenneVia;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

/**
 * A listener of the remoting server: its options (the setters, setProperty and addOption), the providers and
 * catalogs of its databases, and one engine per connection (createEngine).
 */
public abstract class ListenerBase {
    // the product whose server licence a licensed listener needs
    static final String LICENSE_TYPE = JdbcDatabaseMetaData.DRIVER_NAME;

    private final String name;
    private final Map<String, Object> options = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    protected boolean closed;
    // the dispatch of the connections' events: the stand-in has no connections and none
    protected ExecutorService eventHub;
    protected final Properties configuration = new Properties();
    protected final ProviderRegistry providers = new ProviderRegistry();
    protected final CatalogSet catalogs = new CatalogSet();

    protected ListenerBase(String name) {
        this.name = name;
    }

    /**
     * Starts the listener. A licensed feature first gets the category of the installed licence through
     * checkLicense, which refuses the start unless it is a server licence. LicenseManager has no valid licence,
     * so the start is always refused; past the check the stand-in would listen on no socket.
     */
    public void start() throws Exception {
        if (this instanceof LicensedFeature) {
            ((LicensedFeature) this).checkLicense(LicenseManager.getCategory(), LICENSE_TYPE);
        }
    }

    public abstract void close() throws Exception;

    // the engine that serves one connection
    protected abstract Engine createEngine(String connectionString);

    public abstract void setProperty(String name, Object value) throws Exception;

    // an option "name=value"
    public void addOption(String option) {
        int eq = option.indexOf('=');
        options.put(eq < 0 ? option : option.substring(0, eq), eq < 0 ? "" : option.substring(eq + 1));
    }

    // the stand-in registers the listener nowhere
    public void unregister() {
    }

    // the ServerCertificate option, null when none is set
    public Object getServerCertificate() {
        return options.get("ServerCertificate");
    }

    public void setPort(int port) {
        options.put("Port", port);
    }

    public void setAuthenticateClients(boolean authenticate) {
        options.put("AuthenticateClients", authenticate);
    }

    public void setKeepAlive(boolean keepAlive) {
        options.put("KeepAlive", keepAlive);
    }

    public void setKeepAliveTime(int seconds) {
        options.put("KeepAliveTime", seconds);
    }

    public void setKeepAliveInterval(int seconds) {
        options.put("KeepAliveInterval", seconds);
    }

    public void setMaxConnections(int max) {
        options.put("MaxConnections", max);
    }

    public void setMaxThreads(int max) {
        options.put("MaxThreads", max);
    }

    public void setSessionTimeout(long millis) {
        options.put("SessionTimeout", millis);
    }

    public void setIdleTcpTimeout(long millis) {
        options.put("IdleTcpTimeout", millis);
    }

    public void setMaxSessions(int max) {
        options.put("MaxSessions", max);
    }

    public void setMaxUsers(int max) {
        options.put("MaxUsers", max);
    }

    public void setMaxDatabases(int max) {
        options.put("MaxDatabases", max);
    }

    public void setAllowedIpAddresses(String addresses) {
        options.put("AllowedIpAddresses", addresses);
    }

    public void setOutBufferSize(int size) {
        options.put("OutBufferSize", size);
    }

    public void setSslCipherSuites(String suites) {
        options.put("SslCipherSuites", suites);
    }

    public void setSslProtocols(int protocols) {
        options.put("SslProtocols", protocols);
    }

    public void setDynamicIpBlocking(boolean blocking) {
        options.put("DynamicIpBlocking", blocking);
    }
}
