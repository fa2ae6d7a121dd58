// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): what a write task
// writes: the input, the compression level, and the output buffer it writes to.
package ZenneVia;

import java.io.ByteArrayOutputStream;

public class WriteContext {
    private final byte[] input;
    private final int level;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public WriteContext(byte[] input, int level) {
        this.input = input;
        this.level = level;
    }

    public byte[] getInput() {
        return input;
    }

    public int getLevel() {
        return level;
    }

    public ByteArrayOutputStream getOutput() {
        return output;
    }
}
