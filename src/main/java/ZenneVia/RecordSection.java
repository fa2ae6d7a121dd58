package ZenneVia;

class RecordSection {

  public int version = 0;
  public RecordHeader header = new RecordHeader( );
  public RecordList rows = new RecordList( 49 );

  public void read( DerReader reader ) {
    reader.beginSequence( );

    version = reader.readInt( );
    header.read( reader );
    rows.read( reader );

    reader.endSequence( );
  }
}
