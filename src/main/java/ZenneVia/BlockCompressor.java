package ZenneVia;

/** The CompressedOutputStream a PacketOutputStream compresses with; the compressed bytes go to a FrameSink. */
class BlockCompressor extends CompressedOutputStream {
    BlockCompressor(int blockSize) {
        super(blockSize);
    }

    void setSink(FrameSink sink) {
        setSink((DataSink) sink::writeFrame);
    }
}
