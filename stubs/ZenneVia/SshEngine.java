// Stand-in for the outside SSH client engine that SshSessionAdapter drives. No SSH server can be had here: it keeps
// the settings and algorithm lists it is given and answers config from them; it opens no connection.
package ZenneVia;

public class SshEngine extends SettingsEngine implements SshAlgorithmConfig {

    public SshEngine(SshListener events, Object owner) {
    }

    public void setKeepAlive(boolean value) { set("KeepAlive", value); }

    public void setLocalPort(int value) { set("LocalPort", value); }

    public void setAuthMode(int value) { set("AuthMode", value); }

    public void setUser(String value) { set("User", value); }

    public void setPort(int value) { set("Port", value); }

    public void setHost(String value) { set("Host", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    @Override
    public void setCompressionAlgorithms(String names) { set("CompressionAlgorithms", names); }

    @Override
    public void setEncryptionAlgorithms(String names) { set("EncryptionAlgorithms", names); }

    @Override
    public void setExtraAlgorithms(String names) { set("ExtraAlgorithms", names); }

    @Override
    public void setKexAlgorithms(String names) { set("KexAlgorithms", names); }

    @Override
    public void setMacAlgorithms(String names) { set("MacAlgorithms", names); }

    @Override
    public void setHostKeyAlgorithms(String names) { set("HostKeyAlgorithms", names); }
}
