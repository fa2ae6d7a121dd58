// Stand-in for the outside key-derivation engine KeyDerivationCipher drives: KDF2 (ISO 18033-2) hands on to
// BouncyCastle's KDF2BytesGenerator over the digest its cipher number names (HashEngine's numbers).
package ZenneVia;

import java.util.HexFormat;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

class KdfEngine {
    public boolean init;

    private final KeyStore keyStore = new KeyStore();
    private boolean cache;
    private int action;
    private int cipher;
    private int iterationCount;
    private boolean foreign;
    private byte[] salt;
    private byte[] key;
    private int counter;
    private String prefix;
    private byte[] data;
    private byte[] tag;
    private String algorithm;
    private int rounds;
    private String label;
    private boolean verbose;
    private boolean strict;
    private byte[] result = EmptyBytes.EMPTY;

    /** Holds the password finish() derives the key from. */
    static final class KeyStore {
        private String password;

        public void setPassword(String password) {
            this.password = password;
        }
    }

    KdfEngine(ProgressListener events, Object owner) {
    }

    /** KeyDerivationCipher asks for KDF2 only. */
    public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
    /** The digest, by HashEngine's algorithm numbers. */
    public void setCipher(int cipher) { this.cipher = cipher; }
    public void setCache(boolean cache) { this.cache = cache; }
    public void setAction(int action) { this.action = action; }
    public void setIterationCount(int iterationCount) { this.iterationCount = iterationCount; }
    public void setForeign(boolean foreign) { this.foreign = foreign; }
    public void setSalt(byte[] salt) { this.salt = salt; }
    public void setKey(byte[] key) { this.key = key; }
    public void setCounter(int counter) { this.counter = counter; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    /** The shared information (KDF2's otherInfo). */
    public void setData(byte[] data) { this.data = data; }
    public void setTag(byte[] tag) { this.tag = tag; }
    public void setRounds(int rounds) { this.rounds = rounds; }
    public void setLabel(String label) { this.label = label; }
    public void setVerbose(boolean verbose) { this.verbose = verbose; }
    public void setStrict(boolean strict) { this.strict = strict; }

    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    public String getCharset() {
        return "UTF-8";
    }

    public byte[] getResult() {
        return this.result.clone();
    }

    /** Derives the key from the password. */
    public void finish() {
        this.result = derive(CodecUtils.getBytes(this.keyStore.password, getCharset()));
    }

    /** Derives the key from the text and returns it in hex. */
    public String processText(String text) {
        this.result = derive(CodecUtils.getBytes(text, getCharset()));
        return HexFormat.of().formatHex(this.result);
    }

    private byte[] derive(byte[] secret) {
        Digest digest = DigestFactory.getDigest(HashEngine.ALGORITHMS[this.cipher]);
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(digest);
        kdf.init(new KDFParameters(secret, this.data));
        byte[] out = new byte[digest.getDigestSize()];
        kdf.generateBytes(out, 0, out.length);
        return out;
    }
}
