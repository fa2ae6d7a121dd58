/*
 * Adapts block events to an optional ProgressListener. onBlock reports only each block's start
 * index and length, and the other BlockListener callbacks are ignored.
 */
package ZenneVia;

class ListenerAdapter implements BlockListener
{
    ProgressListener listener;

    public ListenerAdapter(ProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBlock(byte[] block, String variable, long startIndex, int len)
    {
        // With a null listener, each block is a no-op.
        if (null != listener)
        {
            listener.onProgress(startIndex, len);
        }
    }
    @Override
    public void onNames(String[] names, boolean[] flags) { }
    @Override
    public void onRow(String rowName, int rowIndex, int orientation, String orientString, boolean[] flags) { }
    @Override
    public void onFlags(int flags, boolean[] handled) { }
    @Override
    public void onCount(int count) { }

}
