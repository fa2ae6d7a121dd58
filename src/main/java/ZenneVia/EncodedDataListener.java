package ZenneVia;

/** Receives the bytes a StreamEncoder has encoded. */
interface EncodedDataListener {
    void consume(byte[] buffer, int offset, int bytes);
}
