package ZenneVia;

/** Takes bytes to write. */
public interface WriterSink {
    void write(byte[] data, int offset, int length);
}
