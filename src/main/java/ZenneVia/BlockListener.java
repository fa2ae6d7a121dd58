package ZenneVia;

/** Receives the blocks, names, rows, flags and counts a component reads (ListenerAdapter). */
interface BlockListener {
    void onBlock(byte[] block, String variable, long startIndex, int len);

    void onNames(String[] names, boolean[] flags);

    void onRow(String rowName, int rowIndex, int orientation, String orientString, boolean[] flags);

    void onFlags(int flags, boolean[] handled);

    void onCount(int count);
}
