/*
 * Tagged LIST8 attribute whose child 0 is read as flags and written as size, child 1 holds an
 * active flag and child 2 a type.
 */
package ZenneVia;

class RecordHeader
  extends Attribute
{
  public long getFlags()
  {
    return toLong(getChild(0), 0L);
  }
  
  public StringAttribute getType()
  {
    return StringAttribute.wrap(getChild(2));
  }
  
  public void setSize(long aSize)
  {
    setChild(newInteger(aSize), 0);
  }
  
  public void setActive(boolean aData)
  {
    setChild(newBoolean(aData), 1);
  }
  
  public RecordHeader()
  {
    setTag(newTag(22L));
    setFormatCode(LIST8);
  }
}
