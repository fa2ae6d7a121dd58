/*
 * Sends written data through a compressing pipeline: a CompressingWriter over a FrameOutput on the
 * given stream, with a BlockCompressor sized by gzipBlockSize. The stream registers itself as the
 * compressor's sink, so finished frames come back through writeFrame and go directly into the
 * pipeline.
 */
package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

class PacketOutputStream extends FramedOutputStreamBase implements FrameSink {

	public PacketOutputStream(OutputStream out, int gzipBlockSize, FrameSink sink)
			throws IOException {
		rawOutput = new FrameOutput(out, sink);
		BlockCompressor compressor = new BlockCompressor(gzipBlockSize);
		compressor.setSink(this);
		pipeline = new CompressingWriter(rawOutput, compressor);
		initialized = true;
	}

	@Override
	protected void flushInternal() throws IOException {
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		pipeline.write(data, offset, length);
	}

	@Override
	protected void closeInternal() throws IOException {
	}

	@Override
	public void writeFrame(byte[] b, int off, int len) {
		try {
			this.pipeline.writeDirect(b, len);
		} catch (IOException e) {
			// writeFrame declares no checked exception, so an IO failure leaves as
			// UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}
}
