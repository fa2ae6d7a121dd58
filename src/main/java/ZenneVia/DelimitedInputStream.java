package ZenneVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper that can include delimiters within the stream while hiding them from the data consumer.
 */

class DelimitedInputStream extends InputStream
{
    private InputStream source;			// the input stream
    private boolean hasMore = true;	// true if the source has more bytes to read
    private byte[] delimiter;			// the delimiter
    /**
     * Grows when a single read asks for more than fits; growBuffer replaces the buffer and this
     * size.
     */
    private int bufferSize = 20000;	// the buffer size
    private int totalBytesRead = 0;	// bytes read from source
    private int position = 0;		// the current position within buffer
    /**
     * Index in buffer of the next delimiter, or count + 1 when none is known; the initial value is
     * past any position.
     */
    private int nextDelimiter = bufferSize+1;
    /**
     * Bytes from this index on may begin a delimiter that is cut off by the end of the buffer, so
     * reads stop here and refill first.
     */
    private int scanLimit = 0;
    private int count = 0;
    private byte[] buffer = new byte[bufferSize];
    /**
     * Set when a source read fails; the next read call throws it.
     */
    IOException ioError = null;
    private boolean atDelimiter = false;
    private boolean checkBoundary = false;

    /**
     * Creates a DelimitedInputStream over the given source stream and delimiter.
     * @param source The source stream.
     * @param delimiter The delimiter.
     */
    DelimitedInputStream(InputStream source, byte[] delimiter)
    {
        this.source = source;
        this.delimiter = delimiter;
    }

    /**
     * Finds the next delimiter at or after position and sets scanLimit, e.g. count 100 and a
     * 4-byte delimiter give scanLimit 97.
     */
    private void findNextDelimiter()
    {
        scanLimit = count - delimiter.length + 1;

        // with boundary checking on, skip matches that are not followed by '-' or whitespace
        // (a match at the end of the bytes read so far is kept)
        int start = position;

        int next;

        do
        {
            next = ByteBuilder.indexOf(buffer, delimiter, start, count);

            if (checkBoundary && next != -1 && count > next + delimiter.length)
            {
                byte b = buffer[next + delimiter.length];

                if (b == '-' || b == '\r' || b == '\n' || b == ' ' || b == '\t')
                {
                    break;
                }
                else
                {
                    // A rejected match is skipped whole, and the search resumes after it.
                    start = next + delimiter.length;
                }
            }
            else
            {
                break;
            }
        }

        while(true);

        if (next != -1)
        {
            nextDelimiter = next;
        }
        else
        {
            // count + 1 is never a read position, so no delimiter is reported.
            nextDelimiter = count + 1;
        }
    }

    /**
     * Turns boundary checking on or off.
     * @param value True turns checking on.
     */
    public void setCheckBoundary(boolean value)
    {
        checkBoundary = value;
    }

    /**
     * Sets the delimiter for the stream. This can be called at any point during
     * processing, and lets a stream, well, *stream*.
     * @param value The new delimiter.
     */
    public void setDelimiter(byte[] value)
    {
        // A new delimiter may be longer than the buffered bytes left; refilling first lets the
        // search see a whole match.
        atDelimiter = false;
        delimiter = value;

        if(position+delimiter.length >count)
            refillBuffer();

        findNextDelimiter();
    }

    private void refillBuffer()
    {
        // copy dangling bytes
        int shiftPosition = count - position;
        // Unread bytes move to the front, and scanLimit shifts by the same amount. nextDelimiter
        // still points into the old layout, so callers run findNextDelimiter after this.
        System.arraycopy(buffer, position, buffer, 0, shiftPosition);

        scanLimit -= position;
        position = 0;

        int bytesRead;

        try
        {
            // Fills only the free tail of the buffer; end of stream sets hasMore to false and adds
            // no bytes.
            bytesRead = source.read(buffer, shiftPosition, bufferSize - shiftPosition);
            hasMore = bytesRead != -1;
            if (!hasMore)
            {
                bytesRead = 0;
            }

            count = shiftPosition + bytesRead;
            totalBytesRead += bytesRead;
        }
        catch (IOException e)
        {
            ioError = e;
        }
    }

    /**
     * Replaces the buffer with one of exactly minSize bytes, keeps the unread bytes at the front,
     * and fills the rest from the source.
     */
    private void growBuffer(int minSize)
    {
        int shiftCount = count - position;

        byte[] oldBuffer = buffer;
        bufferSize = minSize;
        buffer = new byte[bufferSize];
        System.arraycopy(oldBuffer, position, buffer, 0, shiftCount);
        position = 0;

        int bytesRead;

        try
        {
            bytesRead = source.read(buffer, shiftCount, minSize - shiftCount);
            hasMore = bytesRead != -1;
            if (!hasMore)
            {
                bytesRead = 0;
            }

            count = shiftCount + bytesRead;
            totalBytesRead += bytesRead;
        }
        catch (IOException e)
        {
            ioError = e;
        }
    }

    // read preserving buffer

    /**
     * Reads a byte from the stream, returns -2 at a delimiter.
     */
    @Override
    public int read() throws IOException
    {
        if (ioError != null)
        {
            throw ioError;
        }

        if (!hasMore)
        {
            return position < count ? buffer[position++] & 0xff : -1;
        }

        // The delimiter bytes are skipped and -2 is returned once; the next call continues with
        // the data after the delimiter.
        if (position == nextDelimiter)
        {
            position += delimiter.length;
            findNextDelimiter();
            atDelimiter = true;
            return -2;
        }
        else if (position >= scanLimit)
        {
            // Refill before returning a byte at or past scanLimit, so a delimiter split across the
            // refill is still found.
            refillBuffer();
            findNextDelimiter();
            return read();
        }
        else
        {
            return buffer[position++] & 0xff;
        }
    }

    /**
     * Reads a buffer of bytes, returns -2 at a delimiter.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (ioError != null)
        {
            throw ioError;
        }

        if (!hasMore)
        {
            int n = length < count - position ? length : count - position;
            if (n == 0)
            {
                return -1;
            }

            System.arraycopy(this.buffer, position, buffer, offset, n);
            position += n;
            return n;
        }

        int n;

        if (position == nextDelimiter)
        {
            position += delimiter.length;
            findNextDelimiter();
            atDelimiter = true;
            return -2;
        }
        else if (position+length >= nextDelimiter && nextDelimiter < count)
        {
            // A read that would cross the delimiter stops at it, e.g. position 10, delimiter at 14
            // and length 100 return 4 bytes; the next call returns -2.
            n = nextDelimiter - position;
            System.arraycopy(this.buffer, position, buffer, offset, n);
            position = nextDelimiter;
            return n;
        }
        else if (position+length+delimiter.length > count)
        {
            // The request is larger than the buffered bytes, so the buffer grows to the requested
            // length plus room for a delimiter.
            growBuffer(length+delimiter.length);
            findNextDelimiter();
            return read(buffer, offset, length);
        }
        else if (position + length > scanLimit)
        {
            // Refill when the read would pass scanLimit, so a delimiter split at the buffer end is
            // not returned as data.
            refillBuffer();
            findNextDelimiter();
            return read(buffer, offset, length);
        }
        else
        {
            n = length;
            System.arraycopy(this.buffer, position, buffer, offset, n);
            position += n;
            return n;
        }
    }

    /**
     * Reads the stream into a String using the given TextDecoder.
     */
    public String readAsString(TextDecoder decoder) throws ApiException
    {
        byte[] buffer = new byte[20000];
        ByteBuilder bytes = new ByteBuilder();

        int bytesRead;

        try
        {
            // The loop ends on -2 as well as -1, so this reads only up to the next delimiter.
            while ((bytesRead = read(buffer)) >= 0)
            {
                bytes.append(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            throw new ApiException(e);
        }

        return decoder.decode(bytes.toByteArray());
    }

    /**
     * Reads all bytes from the stream.
     */
    public byte[] readToEnd() throws ApiException
    {
        byte[] buffer = new byte[20000];
        ByteBuilder bytes = new ByteBuilder();

        int bytesRead;

        try
        {
            while ((bytesRead = read(buffer)) >= 0)
            {
                bytes.append(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            throw new ApiException(e);
        }

        return bytes.toByteArray();
    }

    long getBytesBeforeBuffer()
    {
        // Source bytes already handed to the reader, e.g. 500 read, count 200 and position 50 give
        // 350.
        return totalBytesRead-(count-position);
    }

    long getTotalBytesRead()
    {
        return totalBytesRead;
    }

    /**
     * Discards data up to the next delimiter or the end of the stream.
     */
    boolean atDelimiterEnd() throws ApiException
    {
        // read up to the next delimiter or the end of the stream

        byte[] buffer = new byte[20000];
        int bytesRead;

        try
        {
            while ((bytesRead = read(buffer)) >= 0) {}
        }
        catch (IOException e)
        {
            throw new ApiException(305, "Could not read file.");
        }

        // True when a delimiter ended the section, false when the stream ended.
        return bytesRead == -2;
    }

    // InputStream

    @Override
    public void close() throws IOException
    {
        source.close();
    }
}
