package ZenneVia;

/**
 * Base of the block cipher transforms: the working block, the chaining block (the IV, then the feedback) and
 * the CTS buffer, in bytes; the mode and padding numbers of SymmetricCipherBase; whole blocks are handed to
 * the mode the subclass implements. encrypt(in, off, len) is the final-block transform.
 */
abstract class BlockCipherBase implements CryptoTransform {
    protected byte[] work;
    protected byte[] chain;
    protected byte[] ctsBuffer;
    protected int blockSize;
    protected int tailSize;
    protected int bufferOffset;
    protected int mode;
    protected int padding;
    protected boolean singleBlock;

    protected BlockCipherBase(byte[] iv, int cipherMode, int paddingMode, int inputBlockSize, int tailByteCount,
            int blockBufferPos) {
        this.mode = cipherMode;
        this.padding = paddingMode;
        this.blockSize = inputBlockSize;
        this.tailSize = tailByteCount;
        this.bufferOffset = blockBufferPos;
        this.work = new byte[inputBlockSize];
        this.chain = new byte[inputBlockSize];
        this.ctsBuffer = new byte[2 * inputBlockSize];
        if (iv != null) {
            System.arraycopy(iv, 0, this.chain, 0, Math.min(iv.length, inputBlockSize));
        }
    }

    protected abstract void encryptEcb(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void encryptCbc(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void encryptCfb(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void encryptCfb8(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void decryptCfb(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void decryptCfb8(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception;

    protected abstract void processSingleBlock(byte[] in, int offset, int length, byte[] out, int outOffset)
            throws Exception;

    protected abstract void processStreamMode(byte[] in, int offset, int length, byte[] out, int outOffset)
            throws Exception;

    protected abstract byte[] encryptCts(byte[] in, int offset, int length) throws Exception;

    public abstract byte[] transform(byte[] in, int offset, int length) throws Exception;

    /** Runs whole blocks (any bytes in the stream and feedback modes) through the mode, without padding. */
    protected void processData(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        switch (this.mode) {
        case 2:
            encryptEcb(in, offset, length, out, outOffset);
            break;
        case 3:
            processStreamMode(in, offset, length, out, outOffset);
            break;
        case 4:
            encryptCfb(in, offset, length, out, outOffset);
            break;
        case 6:
            encryptCfb8(in, offset, length, out, outOffset);
            break;
        default:
            encryptCbc(in, offset, length, out, outOffset);
        }
    }

    /**
     * CTS: runs all but the last two blocks (the last may be partial) through CBC and keeps those two in
     * ctsBuffer, their length in tailSize. Returns the bytes written.
     */
    protected int processFull(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        this.tailSize = length <= this.blockSize ? length : this.blockSize + (length - 1) % this.blockSize + 1;
        int head = length - this.tailSize;
        encryptCbc(in, offset, head, out, outOffset);
        System.arraycopy(in, offset + head, this.ctsBuffer, 0, this.tailSize);
        return head;
    }

    /** OFB: the cipher output just used is the next input block. */
    protected void shiftChain(byte[] chain) {
        System.arraycopy(this.work, 0, chain, 0, this.blockSize);
    }

    @Override
    public int encrypt(byte[] in, int offset, int length, byte[] out, int outOffset) throws Exception {
        processData(in, offset, length, out, outOffset);
        return length;
    }

    @Override
    public byte[] encrypt(byte[] in, int offset, int length) throws Exception {
        return transform(in, offset, length);
    }
}
