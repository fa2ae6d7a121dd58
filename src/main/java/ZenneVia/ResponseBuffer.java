package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the start of a response body, to tell what an error response said.
 */
public class ResponseBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public int size() {
        return bytes.size();
    }

    public void append(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public String getText() {
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
