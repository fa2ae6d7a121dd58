/*
 * Decodes one tagged DER element holding columns, indexes and a raw byte block, in that order;
 * data stays empty until read.
 */
package ZenneVia;

class TableSection {

  public RowMessage columns = new RowMessage( );
  public AlgorithmIdentifier indexes = new AlgorithmIdentifier( );
  public byte[] data = EmptyBytes.EMPTY;

  public void read( DerReader reader, int tag ) {
    reader.beginTag( tag );

    columns.read( reader );
    indexes.read( reader );

    data = reader.readBytes( );

    reader.endTag( );
  }
}
