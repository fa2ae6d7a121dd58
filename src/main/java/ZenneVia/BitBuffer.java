package ZenneVia;

/**
 * Collects bits into a growable byte buffer, 16 bits at a time, and hands the bytes out again.
 */
public class BitBuffer
{
  protected byte[] buffer = new byte[33068]; // the byte buffer.
  int readPos; // the next buffer position to be read.
  int writePos; // the next buffer position to be written to.

  int bitAccumulator;
  int bitCount;

  int flushThreshold = 33048; // the buffer grows once the write position passes this.

  public void reset()
  {
    readPos = 0;
    writePos = 0;
    bitAccumulator = 0;
    bitCount = 0;
  }

  public void grow()
  {
    byte[] tmp;
    tmp = new byte[buffer.length * 2];
    System.arraycopy(buffer, 0, tmp, 0, buffer.length);
    buffer = tmp;

    // This keeps 20 bytes of headroom, so the two-byte write after a threshold check always fits.
    flushThreshold = buffer.length - 20;
  }

  public void flushBits()
  {
    if (writePos == buffer.length)
    {
      grow();
    }

    if (bitCount > 0)
    {
      buffer[writePos++] = (byte) bitAccumulator;
    }
    if (bitCount > 8)
    {
      buffer[writePos++] = (byte) (bitAccumulator >> 8);
    }
    bitAccumulator = 0;
    bitCount = 0;
  }

  public void writeBits(int value, int count)
  {
    // New bits go above the bits already held, so the stream fills low bit first. The value must
    // fit in count bits, or its high bits spill into later positions.
    bitAccumulator = bitAccumulator | (value << bitCount);
    bitCount += count;

    // Only whole 16-bit groups are written here. For example, 10 held bits plus 9 new bits give
    // 19: two bytes go out and 3 bits stay held.
    if (bitCount >= 16)
    {
      if (writePos > flushThreshold)
        grow();

      // write the two low bytes to the buffer
      buffer[writePos++] = (byte) bitAccumulator;
      buffer[writePos++] = (byte) (bitAccumulator >> 8);
      bitAccumulator = bitAccumulator >>> 16;
      bitCount -= 16;
    }
  }

  /**
   * @return true if no bytes have been written to the buffer
   */
  public boolean isEmpty()
  {
    return writePos == 0;
  }

  /**
   * Read bytes from the buffer into the specified array.
   * @return the number of bytes read.
   */
  public int readInto(byte[] output, int position, int length)
  {
    // A whole byte still in the accumulator is moved into the buffer so it can be read. Fewer than
    // 8 leftover bits stay held.
    if (bitCount >= 8)
    {
      buffer[writePos++] = (byte) bitAccumulator;
      bitAccumulator = bitAccumulator >>> 8;
      bitCount -= 8;
    }

    int count = Math.min(length, writePos - readPos);

    System.arraycopy(buffer, readPos, output, position, count);
    readPos += count;

    // Once everything written has been read, both positions restart at zero so the same space is
    // reused.
    if (readPos == writePos)
    {
      writePos = 0;
      readPos = 0;
    }

    return (count);
  }
}
