/*
 * Compresses the context's input in a single call and writes the whole compressed array to the
 * context's output. The compression settings stay fixed for the task's lifetime.
 */
package ZenneVia;

final class ByteWriteTask extends BaseWriteTask {

    private final CompressParams params;
    private final boolean compressOutput;

    public ByteWriteTask(WriteContext context, CompressParams params, boolean compressOutput) {
        super(context);
        this.params = params;
        this.compressOutput = compressOutput;
    }

    @Override
    public void run() throws RuntimeException {
        // The method, window bits, memory level and strategy come from params, while the level
        // comes from the context. The whole result is buffered before the write.
        byte[] result = Compressor.compress(this.context.getInput(), this.params.getMethod(), this.params.getWindowBits(), this.params.getMemoryLevel(), this.params.getStrategy(), this.compressOutput, this.context.getLevel());
        this.context.getOutput().write(result, 0, result.length);
    }

    @Override
    public long size() {
        // Returns -1 rather than a byte count, because run does not record how much it wrote.
        return -1L;
    }
}
