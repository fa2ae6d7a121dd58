/*
 * Decrypts DES in the numbered modes of its parent and strips the padding. Modes 3, 4 and 6 run
 * the DES encrypting function, because their feedback register is encrypted in both directions;
 * the other modes run the decrypting one. transform checks the bounds and length and sends mode 5
 * to the CTS path. Every other mode goes through processData, which handles CFB, CFB8 and CBC here
 * and leaves the rest to the parent. Padding is removed last, except with padding 1 or mode 3.
 */
package ZenneVia;

import java.util.Arrays;

/** DES decryption: the inverse of DesEncryptTransform's modes, then the padding removed. */
class DesDecryptTransform extends DesEncryptTransform {

    DesDecryptTransform(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize)
            throws ProtocolException {
        super(key, iv, cipherMode, paddingMode, feedbackSize, cipherMode == 3 || cipherMode == 4 || cipherMode == 6);
    }

    @Override
    public byte[] transform(byte[] in, int offset, int length) throws Exception {
        if (offset + length > in.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }
        if (this.mode == 5) {
            return decryptCts(in, offset, length);
        }
        // Modes 1 and 2, and any mode but 3 when padding is not 1, need whole 8-byte blocks: 20
        // bytes in mode 1 fail, since 20 % 8 = 4.
        boolean blockwise = this.mode == 1 || this.mode == 2 || (this.padding != 1 && this.mode != 3);
        if (blockwise && length % this.blockSize != 0) {
            throw new Exception("Length is not a multiple of InputBlockSize.");
        }
        byte[] out = new byte[length];
        processData(in, offset, length, out, 0);
        return this.padding == 1 || this.mode == 3 ? out : removePadding(out);
    }

    @Override
    protected void processData(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        if (this.mode == 4) {
            decryptCfb(in, offset, length, out, outOffset);
        } else if (this.mode == 6) {
            decryptCfb8(in, offset, length, out, outOffset);
        } else if (this.mode == 1 || this.mode == 5) {
            decryptCbc(in, offset, length, out, outOffset);
        } else {
            // ECB and OFB run the same way both ways
            super.processData(in, offset, length, out, outOffset);
        }
    }

    private void decryptCbc(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        for (int done = 0; done < length; done += this.blockSize) {
            // The ciphertext block is copied first because it becomes the next chain value, and
            // processBlock overwrites work.
            byte[] cipherBlock = Arrays.copyOfRange(in, offset + done, offset + done + this.blockSize);
            System.arraycopy(cipherBlock, 0, this.work, 0, this.blockSize);
            processBlock();
            for (int i = 0; i < this.blockSize; i++) {
                out[outOffset + done + i] = (byte) (this.work[i] ^ this.chain[i]);
            }
            // chain is a field, so the next block, or the next call, XORs with this ciphertext.
            this.chain = cipherBlock;
        }
    }

    /** Undoes BlockCipherMode.encryptCts: the full block written last-but-one ends with the stolen bytes. */
    private byte[] decryptCts(byte[] in, int offset, int length) throws Exception {
        if (length <= this.blockSize) {
            throw new Exception("CTS require the ciphertext to be longer than one block.");
        }
        // last is the size of the final block, from 1 to 8, and head is the bytes before the last
        // two blocks. For 20 bytes, last = 4 and head = 8.
        int last = (length - 1) % this.blockSize + 1;
        int head = length - this.blockSize - last;
        byte[] out = new byte[length];
        decryptCbc(in, offset, head, out, 0);
        // Decrypting the block at head gives the bytes that XOR with the short final ciphertext;
        // its own trailing bytes fill that final ciphertext out to a full block.
        System.arraycopy(in, offset + head, this.work, 0, this.blockSize);
        processBlock();
        byte[] penult = this.work.clone();
        System.arraycopy(in, offset + head + this.blockSize, penult, 0, last);
        for (int i = 0; i < last; i++) {
            out[head + this.blockSize + i] = (byte) (this.work[i] ^ penult[i]);
        }
        // That completed block, decrypted and XORed with the chain left by the head blocks, gives
        // the second-to-last plaintext block.
        System.arraycopy(penult, 0, this.work, 0, this.blockSize);
        processBlock();
        for (int i = 0; i < this.blockSize; i++) {
            out[head + i] = (byte) (this.work[i] ^ this.chain[i]);
        }
        return out;
    }

    /** PKCS7 and X9.23 are checked; Zeros drops the trailing zeros of the last block. */
    private byte[] removePadding(byte[] data) throws Exception {
        int n = data.length;
        int pad = n == 0 ? 0 : data[n - 1] & 0xFF;
        // Padding 3 counts trailing zero bytes, up to one block: data ending 41 00 00 loses 2
        // bytes.
        if (this.padding == 3) {
            pad = 0;
            while (pad < Math.min(n, this.blockSize) && data[n - 1 - pad] == 0) {
                pad++;
            }
        } else if (pad < 1 || pad > this.blockSize || pad > n) {
            throw new Exception("Padding is invalid and cannot be removed.");
        } else if (this.padding == 2 || this.padding == 4) {
            for (int i = n - pad; i < n - 1; i++) {
                if (data[i] != (this.padding == 2 ? (byte) pad : 0)) {
                    throw new Exception("Padding is invalid and cannot be removed.");
                }
            }
        }
        return Arrays.copyOf(data, n - pad);
    }
}
