package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** A DeflaterOutputStream with a raw (nowrap) Deflater whose flush() is a SYNC_FLUSH (RFC 7692 permessage-deflate). */
class DeflaterStream extends DeflaterOutputStream {
    DeflaterStream(OutputStream out) {
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.def.end();
    }
}
