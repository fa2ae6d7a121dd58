package ZenneVia;

import java.util.Vector;

/**
 * Packet data container: a list of parts followed by a byte block and
 * optional trailing bytes.
 */
class MessagePacket
{
	/**
	 * List of parts in the data packet.
	 */
	public Vector<PacketPart> parts;
	/**
	 * Byte block that follows the parts.
	 */
	public byte[] header;
	/**
	 * Optional trailing bytes.
	 */
	public byte[] payload;

	/**
	 * Default constructor for the MessagePacket.
	 */
	public MessagePacket()
	{
		//Create parts vector.
		this.parts = new Vector<PacketPart>();
		//Reset header block.
		this.header = EmptyBytes.EMPTY;
		//Clear payload block.
		this.payload = null;
	}
	
	/**
	 * Reads the packet from a reader, using tag 0x30.
	 */
	public void readFrom(DerReader reader)
	{
		// 0x30 is the DER tag of a constructed SEQUENCE.
		this.readFrom(reader, 0x30);
	}
    /**
     * Reads the packet from a reader, using the given tag.
     */
    public void readFrom(DerReader reader, int tag)
    {
        //Consume declaration header.
        reader.begin(tag);
        //Build the part collection from the following declarations.
        PacketPart.readAll(reader, this.parts);
        //Consume header data block.
        this.header = reader.readBytes();
        //If data is left within the packet, consume it into the payload.
        if (reader.hasRemaining())
        {
            // payload stays null when nothing follows the header. writeTo then omits trailing
            // bytes, so a read and write round trip keeps the same shape.
            this.payload = reader.readTrailingBytes();
        }
        //Complete reading the reader collection.
        reader.end();
    }

	/**
	 * Writes the packet to a writer, using tag 0x30.
	 */
	public void writeTo(DerWriter writer)
	{
		// Uses the same default tag as readFrom, and writes parts, header and payload in the order
		// readFrom consumes them.
		this.writeTo(writer, 0x30);
	}
    /**
     * Writes the packet to a writer, using the given tag.
     */
    public void writeTo(DerWriter writer, int tag)
    {
        //Write the entry declaration marker.
        writer.begin(tag);
        //Write the list of declarations into the writer.
        PacketPart.writeAll(this.parts, writer);
        //Write the header block.
        writer.writeBytes(this.header);
        //If payload exists, write it.
        if (this.payload != null)
			writer.writeTrailingBytes(this.payload);
        //Close the scope.
        writer.end();
    }

    /**
     * Adds a new part holding the given entries to the packet.
     */
    public void addEntries(Vector<PacketEntry> entries)
    {
        //Create new declaration.
        PacketPart d = new PacketPart();
        //Building the set here.
        EntrySet s = new EntrySet();
        //Link the set to the declaration.
        d.entrySet = s;
        //Copy the list into the set.
        s.entries = entries;
        //Add the declaration to the collection list.
        this.parts.add(d);
    }
}
