package ZenneVia;

public class ChunkStrategyFactory {

    public static ChunkStrategy createStrategy(int queueDepth,
                                                            int partCount,
                                                            int maxPartSize) {
        ChunkStrategy strategy = null;

        // Number of chunks of maxPartSize needed for queueDepth
        int numberOfChunks = (int) Math.ceil(((double) queueDepth / (double) maxPartSize));

        if (partCount >= 10 || numberOfChunks < 10) {
            strategy = new SmallBatchStrategy();
        } else {
            strategy = new LargeBatchStrategy();
        }

        return strategy;
    }
}
