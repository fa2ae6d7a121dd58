// Stand-in for the outside crypto engine CryptoFacade and EncryptionWrapper drive. It keeps every setting it is
// given (by setter, or as a "Name=Value" text through apply/process); transform and processText run the symmetric
// cipher the settings name (Algorithm, CipherMode, Padding, Key and IV in hex) through the JDK's Cipher. The
// certificate-store, signing and network settings are kept only.
package ZenneVia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoEngine extends SettingsEngine {
    public boolean suppressEvents;
    public boolean init;

    CryptoEngine(Object events, Object owner) {
    }

    public void setAlgorithm(String value) { set("Algorithm", value); }
    public void setCertStore(String value) { set("CertStore", value); }
    public void setCertStorePassword(String value) { set("CertStorePassword", value); }
    public void setCertStoreType(String value) { set("CertStoreType", value); }
    public void setCertSubject(String value) { set("CertSubject", value); }
    public void setCipherMode(String value) { set("CipherMode", value); }
    public void setConfig(String value) { set("Config", value); }
    public void setDigest(String value) { set("Digest", value); }
    public void setDomain(String value) { set("Domain", value); }
    public void setEncoding(String value) { set("Encoding", value); }
    public void setFooter(String value) { set("Footer", value); }
    public void setHashAlgorithm(String value) { set("HashAlgorithm", value); }
    public void setHeader(String value) { set("Header", value); }
    public void setInitializationVector(String value) { set("InitializationVector", value); }
    public void setInputEncoding(String value) { set("InputEncoding", value); }
    public void setInputFile(String value) { set("InputFile", value); }
    public void setInputMessage(String value) { set("InputMessage", value); }
    public void setIv(String value) { set("Iv", value); }
    public void setKey(String value) { set("Key", value); }
    public void setKeyFile(String value) { set("KeyFile", value); }
    public void setKeyPassword(String value) { set("KeyPassword", value); }
    public void setLabel(String value) { set("Label", value); }
    public void setName(String value) { set("Name", value); }
    public void setOutputEncoding(String value) { set("OutputEncoding", value); }
    public void setOutputFile(String value) { set("OutputFile", value); }
    public void setOutputMessage(String value) { set("OutputMessage", value); }
    public void setPassword(String value) { set("Password", value); }
    public void setPrefix(String value) { set("Prefix", value); }
    public void setPrivateKey(String value) { set("PrivateKey", value); }
    public void setPublicKey(String value) { set("PublicKey", value); }
    public void setRecipientCertStore(String value) { set("RecipientCertStore", value); }
    public void setRecipientCertStorePassword(String value) { set("RecipientCertStorePassword", value); }
    public void setRecipientCertStoreType(String value) { set("RecipientCertStoreType", value); }
    public void setRecipientCertSubject(String value) { set("RecipientCertSubject", value); }
    public void setSalt(String value) { set("Salt", value); }
    public void setSeed(String value) { set("Seed", value); }
    public void setSignature(String value) { set("Signature", value); }
    public void setSignatureFile(String value) { set("SignatureFile", value); }
    public void setSignerCertStore(String value) { set("SignerCertStore", value); }
    public void setSignerCertStorePassword(String value) { set("SignerCertStorePassword", value); }
    public void setSignerCertStoreType(String value) { set("SignerCertStoreType", value); }
    public void setSignerCertSubject(String value) { set("SignerCertSubject", value); }
    public void setTag(String value) { set("Tag", value); }
    public void setUser(String value) { set("User", value); }
    public void setArmor(boolean value) { set("Armor", value); }
    public void setAsymmetric(boolean value) { set("Asymmetric", value); }
    public void setCompress(boolean value) { set("Compress", value); }
    public void setDetachedSignature(boolean value) { set("DetachedSignature", value); }
    public void setEncode(boolean value) { set("Encode", value); }
    public void setIncludeCertificate(boolean value) { set("IncludeCertificate", value); }
    public void setOverwrite(boolean value) { set("Overwrite", value); }
    public void setStrict(boolean value) { set("Strict", value); }
    public void setUseHex(boolean value) { set("UseHex", value); }
    public void setCount(int value) { set("Count", value); }
    public void setIterations(int value) { set("Iterations", value); }
    public void setKeyLength(int value) { set("KeyLength", value); }
    public void setKeySize(int value) { set("KeySize", value); }
    public void setMode(int value) { set("Mode", value); }
    public void setOutputFormat(int value) { set("OutputFormat", value); }
    public void setRounds(int value) { set("Rounds", value); }
    public void setTimeout(int value) { set("Timeout", value); }
    /** CryptoFacade's padding: a JCA padding name ("" for PKCS5Padding). */
    public void setPadding(String value) { set("Padding", value); }
    /** EncryptionWrapper's padding: PKCS5Padding or none. */
    public void setPadding(boolean value) { set("Padding", value ? "" : "NoPadding"); }

    /** A "Name=Value" text sets that setting; other messages are not used here. */
    public void apply(TextMessage message) {
        if (message.text != null && message.text.indexOf('=') > 0) {
            config(message.text);
        }
    }

    public void process(TextMessage message) {
        apply(message);
    }

    /** CryptoFacade: encrypts the text (InputEncoding) and returns it in hex (UseHex) or Base64. */
    public String transform(String input) {
        byte[] data = input.getBytes(charset(config("InputEncoding")));
        byte[] out = cipher(true, data, config("CipherMode"), config("InitializationVector"));
        return Boolean.parseBoolean(config("UseHex")) ? HexFormat.of().formatHex(out) : Base64.getEncoder().encodeToString(out);
    }

    /** EncryptionWrapper: Mode 0 encrypts the text to Base64 (Armor) or hex; Mode 1 decrypts such a text. */
    public String processText(String text) {
        boolean armor = !"false".equalsIgnoreCase(config("Armor"));
        if ("1".equals(config("Mode"))) {
            byte[] data = armor ? Base64.getDecoder().decode(text) : HexFormat.of().parseHex(text);
            return new String(cipher(false, data, "", config("Iv")), StandardCharsets.UTF_8);
        }
        byte[] out = cipher(true, text.getBytes(StandardCharsets.UTF_8), "", config("Iv"));
        return armor ? Base64.getEncoder().encodeToString(out) : HexFormat.of().formatHex(out);
    }

    private byte[] cipher(boolean encrypt, byte[] data, String mode, String ivHex) {
        String algorithm = config("Algorithm");
        String jca = algorithm.matches("(?i)AES\\d*") ? "AES" : algorithm.equalsIgnoreCase("3DES") ? "DESede" : algorithm;
        String padding = config("Padding").isEmpty() ? "PKCS5Padding" : config("Padding");
        try {
            Cipher cipher = Cipher.getInstance(jca + "/" + (mode.isEmpty() ? "CBC" : mode) + "/" + padding);
            String hex = config("Key") + (jca.equals("DESede") && config("Key").length() == 32 ? config("Key").substring(0, 16) : "");
            SecretKeySpec key = new SecretKeySpec(HexFormat.of().parseHex(hex), jca); // a two-key 3DES key is K1K2K1
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (mode.equalsIgnoreCase("ECB")) {
                cipher.init(op, key);
            } else {
                byte[] iv = ivHex.isEmpty() ? new byte[cipher.getBlockSize()] : HexFormat.of().parseHex(ivHex);
                cipher.init(op, key, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiException(e, 301, algorithm + " failed: " + e.getMessage());
        }
    }

    private static Charset charset(String name) {
        return name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
    }
}
