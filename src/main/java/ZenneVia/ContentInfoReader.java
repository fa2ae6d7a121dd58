package ZenneVia;

/**
 * Reads a ContentInfo structure.
 */
class ContentInfoReader {

/*
 * ContentInfo ::= SEQUENCE {
 *   contentType ANY DEFINED BY contentType,
 *   content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL  }
 *
 */
public String oid;   
  
/* The content as an encoded byte array */
public byte[] content;
  
/* The algorithm identifier */
public AlgorithmIdentifier parameters;   
  
/**
 * Instantiates a new content info reader.
 */
public ContentInfoReader() {
	oid = "";
    content = null;
    parameters = null;
}

/**
 * Read from an input stream.
 *
 * @param l_reader the reader
 */
public void readFrom( DerReader l_reader ) {
	l_reader.enterSequence();
	oid = l_reader.readObjectId();
	// The content field is optional; without it, content and parameters stay null.
	if (l_reader.hasMore()){
		// 0xA0 is the constructed context-specific tag [0] of the explicit content field.
		l_reader.enterTag( 0xA0 );
		if  (oid.equals("1.2.840.113549.1.9.16.1.4")){ // if timestamp
			// For this OID the content sits in an OCTET STRING; the bytes from the mark through
			// the algorithm identifier are kept as content.
			l_reader.enterTag( 0x04 );
			l_reader.markStart();
			parameters = new AlgorithmIdentifier();
			parameters.readFrom( l_reader );
			content = l_reader.readMarked();
			l_reader.leave();
		}
		else{
			content = l_reader.readElement();
		}
		l_reader.leave();
	}
	l_reader.leaveSequence();
}   
}
