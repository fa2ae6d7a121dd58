package ZenneVia;

/**
 * A named field decoded from a DER stream.
 */
class DecodedField {

/**
 * Instantiates a new decoded field.
 */
public DecodedField() {
	name = "";
    data = EmptyBytes.EMPTY; 
}

/**
 * Read from the internal stream.
 *
 * @param l_reader the reader
 * @param l_mask the expected tag
 */
public void readFrom( DerReader l_reader, int l_mask ) {
    // The field must start with tag l_mask and hold an object identifier followed by one value.
    l_reader.enterTag( l_mask );
    name = l_reader.readObjectId();
    data = l_reader.readValue();
    l_reader.leave();     
}
  
/* The name of field */
public String name;

/* The data */
public byte[] data;
}
