package ZenneVia;

/** Receives the compressed frames of a PacketOutputStream. */
interface FrameSink {
    void writeFrame(byte[] buffer, int offset, int length);
}
