package ZenneVia;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes the bytes of a response body as they arrive and hands the characters to a listener;
 * a character split across two writes is delivered with the second.
 */
public class TextWriter {
    private final CharsetDecoder decoder;
    private final ResponseListener listener;
    // Bytes of an incomplete character left over from the last write.
    private byte[] pending = new byte[0];

    public TextWriter(String charset, ResponseListener listener) {
        this.decoder = Charset.forName(charset).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.listener = listener;
    }

    public void write(byte[] data, int offset, int length) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(pending.length + length);
        in.put(pending).put(data, offset, length).flip();
        CharBuffer out = CharBuffer.allocate((int) Math.ceil(in.remaining() * (double) decoder.maxCharsPerByte()) + 1);
        decoder.decode(in, out, false);
        pending = new byte[in.remaining()];
        in.get(pending);
        out.flip();
        if (out.hasRemaining()) {
            listener.onCharacters(out.array(), 0, out.limit());
        }
    }
}
