package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * EncryptingOutputStream buffers written data, encrypts it when the buffer is full or the flush method is
 * called, and then writes the encrypted data out the base stream. The buffer holds 10000 encrypter blocks.
 */
class EncryptingOutputStream extends OutputStream
{
  private OutputStream out = null;
  private CryptoTransform encrypter = null;

  private byte[] buffer = null;
  private int count = 0;

  /**
   * Create the class using the provided encrypter. Set the buffer size.
   */
  public EncryptingOutputStream( OutputStream base, CryptoTransform encryptor )
  {
    out = base;
    encrypter = encryptor;

    int blockSize = CipherSizes.inputBlockSize(encrypter);
    // The buffer holds 10000 input blocks; with an 8-byte input block it is 80000 bytes.
    buffer = new byte[blockSize * 10000];
  }

  /**
   * Overrides the OutputStream method. The buffer is encrypted and sent to the base stream. The base is then
   * also flushed.
   * @exception IOException
   */
  @Override
  public void flush() throws IOException
  {
    encryptBuffer( true );

    out.flush();
  }

  // overridden OutputStream methods

  /**
   * Adds this byte to the internal buffer. The buffer is flushed to the base stream first if it is full.
   */
  @Override
  public void write( int b ) throws ApiException
  {
    if( count >= buffer.length )
      encryptBuffer( false );

    buffer[count++] = (byte)b;
  }

  /**
   * Adds the bytes to the internal buffer. The buffer is flushed to the base stream whenever it is full.
   */
  @Override
  public void write( byte[] b ) throws ApiException
  {
    write( b, 0, b.length );
  }

  /**
   * Copies the bytes into the internal buffer, encrypting and flushing it whenever it is full.
   */
  @Override
  public void write( byte[] byteArr, int index, int len )
  {
    int offset = 0;

    while( offset < len )
    {
      if( count >= buffer.length )
      {
        encryptBuffer( false );
      }

      int bytesToCopy = Math.min( len - offset, buffer.length - count );

      System.arraycopy( byteArr, index + offset, buffer, count, bytesToCopy );
      offset += bytesToCopy;
      count += bytesToCopy;
    }
  }

  /**
   * Encrypts the buffered bytes and writes them to the base stream.
   */
  public void encryptBuffer( boolean isClosing )
  {
    // Nothing buffered means nothing is encrypted or written.
    if( count == 0 )
      return;

    try
    {
      byte[] output = null;

      // a full buffer is encrypted into a preallocated output array
      if( count == buffer.length && !isClosing )
      {
        output = new byte[ CipherSizes.outputBlockSize(encrypter) * 10000];

        int length = encrypter.encrypt( buffer, 0, count, output, 0 );
        out.write( output, 0, length );
      }
      else
      {
        output = encrypter.encrypt(buffer, 0, count);
        out.write(output);
      }
    }
    catch( Exception ex )
    {
      throw new ApiException( 2801,
                              "Error Encrypting data: "
                              + ApiException.messageOf(ex) );

    }
    // The count is cleared only after a successful write; on failure the buffered bytes stay.
    count = 0;
  }

  @Override
  public void close() throws IOException
  {
    // Remaining bytes are encrypted and written before the base stream is closed.
    flush();
    out.close();
  }
}
