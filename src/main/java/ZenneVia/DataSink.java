package ZenneVia;

import java.io.IOException;

/** Where a CompressedOutputStream writes the compressed bytes. */
interface DataSink {
    void write(byte[] buffer, int offset, int length) throws IOException;
}
