// Stand-in for the outside SSH client engine that SshSessionAdapter drives. No SSH server can be had here: it keeps
// the settings and algorithm lists it is given and answers config from them; it opens no connection.
package ZenneVia;

public class SshEngine extends SettingsStandIn implements SshAlgorithmConfig {
    public boolean initializing;

    public SshEngine(SshListener events, Object owner) {
    }

    public void setKeepAlive(boolean value) { keep("KeepAlive", value); }

    public void setLocalPort(int value) { keep("LocalPort", value); }

    public void setAuthMode(int value) { keep("AuthMode", value); }

    public void setUser(String value) { keep("User", value); }

    public void setPort(int value) { keep("Port", value); }

    public void setHost(String value) { keep("Host", value); }

    public void setTimeout(int value) { keep("Timeout", value); }

    @Override
    public void setCompressionAlgorithms(String names) { keep("CompressionAlgorithms", names); }

    @Override
    public void setEncryptionAlgorithms(String names) { keep("EncryptionAlgorithms", names); }

    @Override
    public void setExtraAlgorithms(String names) { keep("ExtraAlgorithms", names); }

    @Override
    public void setKexAlgorithms(String names) { keep("KexAlgorithms", names); }

    @Override
    public void setMacAlgorithms(String names) { keep("MacAlgorithms", names); }

    @Override
    public void setHostKeyAlgorithms(String names) { keep("HostKeyAlgorithms", names); }
}
