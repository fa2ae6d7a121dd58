package ZenneVia;

import java.io.ByteArrayOutputStream;

/** Joins the segments of a constructed OCTET STRING. */
class OctetBuilder extends ByteArrayOutputStream {
    public void append(byte[] segment) {
        writeBytes(segment);
    }
}
