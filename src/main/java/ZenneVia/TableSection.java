package ZenneVia;

class TableSection {

  public RowMessage columns = new RowMessage( );
  public AlgorithmIdentifier2 indexes = new AlgorithmIdentifier2( );
  public byte[] data = EmptyBytes.EMPTY;

  public void read( DerReader reader, int tag ) {
    reader.beginTag( tag );

    columns.read( reader );
    indexes.read( reader );

    data = reader.readBytes( );

    reader.endTag( );
  }
}
