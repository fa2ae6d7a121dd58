// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its zlib
// settings (as zlib's deflateInit2 takes them).
package ZenneVia;

public class CompressParams {
    private final int method;
    private final int windowBits;
    private final int memoryLevel;
    private final int strategy;

    public CompressParams(int method, int windowBits, int memoryLevel, int strategy) {
        this.method = method;
        this.windowBits = windowBits;
        this.memoryLevel = memoryLevel;
        this.strategy = strategy;
    }

    public int getMethod() {
        return method;
    }

    public int getWindowBits() {
        return windowBits;
    }

    public int getMemoryLevel() {
        return memoryLevel;
    }

    public int getStrategy() {
        return strategy;
    }
}
