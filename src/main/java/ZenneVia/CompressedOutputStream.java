/*
 * Streams input bytes through a StreamEncoder, driven by a small state value that deflate reads
 * and advances. Encoded output comes back through consume, which forwards it to an optional sink
 * and counts the bytes.
 */
package ZenneVia;

class CompressedOutputStream extends AbstractInflater implements EncodedDataListener
{
  private int blockSize = 16;
  private StreamEncoder encoder = null;
  private DataSink sink = null;

  public CompressedOutputStream(int blockSize)
  {
    this.blockSize = blockSize;
    this.state = 0;
    this.stream = new BitBuffer();
    reset();
  }

  @Override
  public int deflate(byte[] buffer, int offset, int length) throws ApiException
  {
    try
    {
      switch (this.state)
      {
      // The first call creates the encoder, using length as its size hint or 4096 when length is
      // not positive, and then falls through to drain the available input.
      case 0:
        this.state = 3;
        this.encoder = new StreamEncoder(null, this.blockSize, this, length > 0 ? length : 4096);
        break;
      case 1:
        // Finishing may be the first call, so an encoder is created here if none exists yet; the
        // call then moves to state 2, where later calls do nothing.
        if (this.encoder == null) this.encoder = new StreamEncoder(null, this.blockSize, this, length);
        this.encoder.finish();
        this.state = 2;
        return 0;
      case 3:
        break;
      default:
        return 0;
      }
      if (!isInputExhausted())
      {
        int b;
        while ((b = readByte()) != -1)
        {
          this.encoder.write(b);
        }
      }
    }
    catch (Exception ex)
    {
      // The cause is not kept; every failure surfaces as code 104.
      throw new ApiException(104, "Error encoding data.");
    }
    return 0;
  }

  public void setSink(DataSink sink)
  {
    this.sink = sink;
  }

  @Override
  public void consume(byte[] buffer, int offset, int bytes)
  {
    if (this.sink != null)
    {
      try
      {
        this.sink.write(buffer, offset, bytes);
      }
      catch (Exception exception)
      {
        throw new ApiException(exception);
      }
    }
    // totalRead counts encoded bytes even when no sink is set.
    this.totalRead += bytes;
  }
}
