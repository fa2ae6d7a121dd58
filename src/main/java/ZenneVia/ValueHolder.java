/*
 * Reads one DER value either as a single tagged object, when the next tag is 160, or as a list of
 * entries.
 */
package ZenneVia;

import java.util.Vector;

class ValueHolder
{
  public Vector<DerEntry> entries = null;
  public DerTaggedValue objectValue = null;

  public void read(DerReader dr)
  {
    // Only one of the two fields is set by a read; the other keeps its previous value.
    if (dr.peekTag() == 160)
    {
      this.objectValue = new DerTaggedValue();
      this.objectValue.read(dr, 160);
    }
    else
    {
      this.entries = new Vector<>();
      DerEntry.readAll(dr, this.entries);
    }
  }
}
