/*
 * Reads one DER sequence: an octet-string payload, then an optional string name, then an optional
 * nested attribute. Fields that are absent keep their defaults.
 */
package ZenneVia;

class EncodedEntry
{
	public byte[] payload = EmptyBytes.EMPTY;
	public String name = null;
	public EncodedAttribute child = null;
	
    
		
	
	public void readFrom(DerReader reader)
    {
        reader.beginSequence();
        
        payload = reader.readOctets();
    
        if(reader.hasMore())
        {
            name = reader.readString();
            
            // A nested attribute is read only after a name, so an entry cannot carry a child
            // without a name.
            if(reader.hasMore())
            {
                child = new EncodedAttribute();
                child.readFrom(reader);
            }
        }
        
        reader.endSequence();
    }
}
