// Stand-in for the outside SSH engine's algorithm settings, which SshSessionAdapter sets on SshEngine.
package ZenneVia;

/**
 * The algorithm lists an SSH engine offers, each a comma-separated list of SSH algorithm names.
 */
public interface SshAlgorithmConfig {

    void setCompressionAlgorithms(String names);

    void setEncryptionAlgorithms(String names);

    void setExtraAlgorithms(String names);

    void setKexAlgorithms(String names);

    void setMacAlgorithms(String names);

    void setHostKeyAlgorithms(String names);
}
