/*
 * Serializes a column array using the session's encoding and flags, then writes the bytes to the
 * session output.
 */
package ZenneVia;

final class EncryptedChunkWriter extends SessionWriter
{
  private final ColumnArray source;

  public EncryptedChunkWriter(ServerSession session, ColumnArray columns)
  {
    super(session);
    this.source = columns;
  }

  @Override
  public void writeChunk() throws RuntimeException
  {
    byte[] serialized = new byte[0];
    try
    {
      // Serialization finishes before anything is written, so a failure leaves the output
      // untouched and surfaces as a RuntimeException carrying the original cause.
      serialized = ColumnSerializer.serialize(this.session.getEncoding(), this.source, false, this.session.getClientFlags(), this.session.getServerFlags());
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ApiException.messageOf(ex), ex);
    }

    this.session.getOutput().write(serialized, 0, serialized.length);
  }

  @Override
  public long getSize()
  {
    // Returns the number of columns, not the serialized byte length.
    return this.source.size();
  }
}
