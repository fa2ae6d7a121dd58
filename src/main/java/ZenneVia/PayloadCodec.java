package ZenneVia;

class PayloadCodec
{

    /**
     * The four bytes that end a deflate sync flush.
     */
    private static final byte[] SYNC_FLUSH_TRAILER = new byte[]
    { 0x00, 0x00, (byte) 0xFF, (byte) 0xFF };

    private ByteBufferOutputStream outputBuffer = null;
    private DeflaterStream deflaterStream = null;

    /**
     * Create the new instance.
     */
    public PayloadCodec()
    {
        this.outputBuffer = new ByteBufferOutputStream();
        this.deflaterStream = new DeflaterStream(this.outputBuffer);
    }

    /**
     * Compress the data from the specified input.
     *
     * @param data         - The input buffer.
     * @param offset       - The start position of the data to compress.
     * @param numBytes     - The number of bytes to compress.
     * @param isClosing    - Flag that indicates the stream is to be closed instead of flushed.
     * @return The output buffer containing the compressed data.
     */
    public byte[] compress(byte[] data, int offset, int numBytes, boolean isClosing)
    {
        try
        {
            // With isClosing set, the stream is closed and finishes its output. Otherwise it is
            // flushed and can take further writes.
            this.deflaterStream.write(data, offset, numBytes);
            if (isClosing)
            {
                this.deflaterStream.close();
            }
            else
            {
                this.deflaterStream.flush();
            }
            return this.outputBuffer.toByteArray();
        }
        catch (Exception e)
        {
            // Any failure, checked or unchecked, becomes an ApiException with code 0.
            throw new ApiException(0, "Failed to compress the data: " + ApiException.messageOf(e));
        }
    }

    /**
     * Return a normalized trailer buffer equivalent to the specified buffer.
     *
     * @param buffer - The buffer to be normalized.
     * @return The output buffer.
     */
    public static byte[] normalizeTrailer(byte[] buffer)
    {
        // A null or empty buffer is returned unchanged.
        byte[] output = buffer;
        if (output != null)
        {
            if (output.length != 0)
            {
                // A trailing sync-flush marker is removed; otherwise one 0x00 byte is appended.
                // For example, 10 bytes ending in the marker give 6 bytes, and 10 bytes without it
                // give 11.
                if (ByteArrays.endsWith(output, PayloadCodec.SYNC_FLUSH_TRAILER))
                {
                    output = ByteSlices.slice(buffer, 0, buffer.length - 4);
                }
                else
                {
                    output = new byte[buffer.length + 1];
                    System.arraycopy(buffer, 0, output, 0, buffer.length);
                    output[buffer.length] = 0x00;
                }
            }
        }
        return output;
    }

    /**
     * Return an extended trailer buffer equivalent to the specified buffer.
     *
     * @param buffer - The buffer to be extended.
     * @return The output buffer.
     */
    public static byte[] appendTrailer(byte[] buffer)
    {
        byte[] output = buffer;
        if (output != null)
        {
            // The four marker bytes are appended only when the buffer does not already end with
            // them, so a null buffer stays null.
            if (!ByteArrays.endsWith(output, PayloadCodec.SYNC_FLUSH_TRAILER))
            {
                output = new byte[buffer.length + 4];
                System.arraycopy(buffer, 0, output, 0, buffer.length);
                System.arraycopy(PayloadCodec.SYNC_FLUSH_TRAILER, 0, output, buffer.length, 4);
            }
        }
        return output;
    }

}
