/*
 * Decodes one DER sequence into a version number, a chunk header and a record list, read in that
 * order.
 */
package ZenneVia;

class RecordSection {

  public int version = 0;
  public ChunkHeader header = new ChunkHeader( );
  public RecordList rows = new RecordList( 49 );

  public void read( DerReader reader ) {
    reader.beginSequence( );

    version = reader.readInt( );
    header.read( reader );
    rows.read( reader );

    reader.endSequence( );
  }
}
