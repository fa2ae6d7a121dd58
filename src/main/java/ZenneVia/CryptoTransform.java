package ZenneVia;

/**
 * A cipher transform (encryptor or decryptor): whole blocks go through encrypt(in, off, len, out, outOff),
 * the last part of a message through encrypt(in, off, len), which adds or removes the padding.
 */
public interface CryptoTransform {
    int encrypt(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;

    byte[] encrypt(byte[] input, int offset, int length) throws Exception;
}
