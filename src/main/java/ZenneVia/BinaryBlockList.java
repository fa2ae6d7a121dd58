/*
 * Reads and writes a name followed by a list of byte chunks, framed as a block through DerReader
 * and DerWriter. read appends to chunks without clearing it first, so reading twice into one
 * object collects both lists.
 */
package ZenneVia;

import java.util.Vector;

/**
 * A named list of binary chunks.
 */
class BinaryBlockList
{
  public String name = "";

  public Vector<byte[]> chunks = new Vector<byte[]>();

  public void read(DerReader rdr)
  {
    rdr.beginBlock();
    name = rdr.readString();
    rdr.beginList();

    while (rdr.hasMore())
    {
      byte[] data = rdr.readBytes();
      chunks.add(data);
    }

    rdr.endList();
    rdr.endBlock();
  }

  /**
   * Writes in the order read consumes: block, name, then the chunk list. Written output can then
   * be read back into a new instance.
   */
  public void write(DerWriter wtr)
  {
    wtr.beginBlock(); // block
    wtr.writeString(name);
    wtr.beginList();

    for (int i = 0; i < chunks.size(); i++)
    {
      wtr.writeBytes(chunks.get(i));
    }

    wtr.endList();
    wtr.endBlock();
  }

  @Override
  public String toString()
  {
    return name;
  }
}
