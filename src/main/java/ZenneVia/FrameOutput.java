package ZenneVia;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The raw output of a PacketOutputStream: each frame goes to the stream and, when one is given, to the sink too. */
class FrameOutput extends FilterOutputStream {
    private final FrameSink sink;

    FrameOutput(OutputStream out, FrameSink sink) {
        super(out);
        this.sink = sink;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        this.out.write(data, offset, length);
        if (this.sink != null) {
            this.sink.writeFrame(data, offset, length);
        }
    }
}
