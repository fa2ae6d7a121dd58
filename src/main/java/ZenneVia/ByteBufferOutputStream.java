/*
 * An in-memory OutputStream whose bytes pile up in a growable array until close; after close every
 * write throws, but toByteArray still works, returning all bytes written since the previous call
 * and then emptying the buffer.
 */
package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream extends OutputStream {
	private GrowableByteArray buffer = new GrowableByteArray();
	private boolean closed = false;
	@Override
	public void write(int b) throws IOException {		
		if (closed)
			throw new IOException("Output stream was already closed.");

		// Only the low eight bits are kept, as OutputStream.write(int) requires; 0x1FF is stored
		// as 0xFF.
		buffer.append((byte) (b & 0xFF));
	}
	
	@Override
	public void write(byte[] b, int off,int len) throws IOException {		
		if (closed)
			throw new IOException("Output stream was already closed.");
		
		buffer.append(b,off,len);
	}
	
	@Override
	public void close() throws IOException {
		closed = true;
	}
	
	public byte[] toByteArray() {
		byte[] bytes = buffer.toArray();
		buffer.clear();
		return bytes;
	}

}
