// Stand-in for the outside S3-compatible object-storage client engine that ClientSettings drives. No storage service
// can be had here: it keeps the settings, firewall and proxy settings and body it is given and answers config from
// them (firewall and proxy settings under "Firewall..." and "Proxy..."); its operations send nothing.
package ZenneVia;

public class ClientCore extends SettingsStandIn {
    public boolean initializing;

    public ClientCore(ClientEvents events, Object owner) {
    }

    public void setUseSsl(boolean value) { keep("UseSsl", value); }

    public void setAccessKey(String value) { keep("AccessKey", value); }

    public void setSecretKey(String value) { keep("SecretKey", value); }

    public void setLocalHost(String value) { keep("LocalHost", value); }

    public void setLocalPort(int value) { keep("LocalPort", value); }

    public void setMaxRetries(int value) { keep("MaxRetries", value); }

    public void setPartSize(int value) { keep("PartSize", value); }

    public void setIdleTimeout(int value) { keep("IdleTimeout", value); }

    public void setConnectionPooling(boolean value) { keep("ConnectionPooling", value); }

    public void setRegion(String value) { keep("Region", value); }

    public void setServiceUrl(String value) { keep("ServiceUrl", value); }

    public void setServiceProvider(int value) { keep("ServiceProvider", value); }

    public void setStartByte(int value) { keep("StartByte", value); }

    public void setTimeout(int value) { keep("Timeout", value); }

    public byte[] getBody() { return (byte[]) kept("Body"); }

    public void setBody(byte[] value) { keep("Body", value); }

    public Firewall getFirewall() { return new Firewall(); }

    public Proxy getProxy() { return new Proxy(); }

    public void addMessage(TextMessage message) {
    }

    public void process(String value) {
    }

    public void handle(String value) {
    }

    // Nothing is requested, so there is no result.
    public String getResult() {
        return null;
    }

    public class Firewall {
        public void setType(int value) { keep("FirewallType", value); }

        public void setHost(String value) { keep("FirewallHost", value); }

        public void setPort(int value) { keep("FirewallPort", value); }

        public void setUser(String value) { keep("FirewallUser", value); }

        public void setPassword(String value) { keep("FirewallPassword", value); }
    }

    public class Proxy {
        public void setAuthScheme(int value) { keep("ProxyAuthScheme", value); }

        public void setAutoDetect(boolean value) { keep("ProxyAutoDetect", value); }

        public void setServer(String value) { keep("ProxyServer", value); }

        public void setPort(int value) { keep("ProxyPort", value); }

        public void setUser(String value) { keep("ProxyUser", value); }

        public void setPassword(String value) { keep("ProxyPassword", value); }

        public void setSslMode(int value) { keep("ProxySsl", value); }
    }
}
