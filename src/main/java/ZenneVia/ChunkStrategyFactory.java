/*
 * Chooses a batching strategy from the table shape and the number of pages.
 */
package ZenneVia;

public class ChunkStrategyFactory {

    public static ChunkStrategy createStrategy(int rowCount,
                                                            int columnCount,
                                                            int pageSize) {
        ChunkStrategy strategy = null;

        // Number of chunks of pageSize needed for rowCount
        int numberOfChunks = (int) Math.ceil(((double) rowCount / (double) pageSize));

        // 950 rows at page size 100 make 10 chunks, so 5 columns gives the large strategy; 10 or
        // more columns, or fewer than 10 chunks, gives the small one.
        if (columnCount >= 10 || numberOfChunks < 10) {
            strategy = new SmallBatchStrategy();
        } else {
            strategy = new LargeBatchStrategy();
        }

        return strategy;
    }
}
