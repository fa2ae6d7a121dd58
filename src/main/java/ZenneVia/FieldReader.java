/*
 * Reads one DER sequence holding up to three optional integers in a fixed order: tags 2, 128, then
 * 129. A field that is missing or out of order keeps its previous value.
 */
package ZenneVia;

class FieldReader {
	public int field2Value = 0;
  public int field128Value = 0;
  public int field129Value = 0;

	public void read(DerReader reader) {
		reader.enterSequence();

		if (reader.hasMore()) {
			if (reader.peekTag() == 2) {
				this.field2Value = reader.readInt();
			}
		}

		if (reader.hasMore()) {
			if (reader.peekTag() == 128) {
				this.field128Value = reader.readInt();
			}
		}

		if (reader.hasMore()) {
			if (reader.peekTag() == 129) {
				this.field129Value = reader.readInt();
			}
		}

  	reader.exitSequence();
	}
}
