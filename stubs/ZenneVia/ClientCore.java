// Stand-in for the outside S3-compatible object-storage client engine that ClientSettings drives. No storage service
// can be had here: it keeps the settings, firewall and proxy settings and body it is given and answers config from
// them (firewall and proxy settings under "Firewall..." and "Proxy..."); its operations send nothing.
package ZenneVia;

public class ClientCore extends SettingsEngine {

    public ClientCore(ClientEvents events, Object owner) {
    }

    public void setUseSsl(boolean value) { set("UseSsl", value); }

    public void setAccessKey(String value) { set("AccessKey", value); }

    public void setSecretKey(String value) { set("SecretKey", value); }

    public void setLocalHost(String value) { set("LocalHost", value); }

    public void setLocalPort(int value) { set("LocalPort", value); }

    public void setMaxRetries(int value) { set("MaxRetries", value); }

    public void setPartSize(int value) { set("PartSize", value); }

    public void setIdleTimeout(int value) { set("IdleTimeout", value); }

    public void setConnectionPooling(boolean value) { set("ConnectionPooling", value); }

    public void setRegion(String value) { set("Region", value); }

    public void setServiceUrl(String value) { set("ServiceUrl", value); }

    public void setServiceProvider(int value) { set("ServiceProvider", value); }

    public void setStartByte(int value) { set("StartByte", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    public byte[] getBody() { return (byte[]) get("Body"); }

    public void setBody(byte[] value) { set("Body", value); }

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
        public void setType(int value) { set("FirewallType", value); }

        public void setHost(String value) { set("FirewallHost", value); }

        public void setPort(int value) { set("FirewallPort", value); }

        public void setUser(String value) { set("FirewallUser", value); }

        public void setPassword(String value) { set("FirewallPassword", value); }
    }

    public class Proxy {
        public void setAuthScheme(int value) { set("ProxyAuthScheme", value); }

        public void setAutoDetect(boolean value) { set("ProxyAutoDetect", value); }

        public void setServer(String value) { set("ProxyServer", value); }

        public void setPort(int value) { set("ProxyPort", value); }

        public void setUser(String value) { set("ProxyUser", value); }

        public void setPassword(String value) { set("ProxyPassword", value); }

        public void setSslMode(int value) { set("ProxySsl", value); }
    }
}
