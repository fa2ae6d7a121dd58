package ZenneVia;

/** The ByteBuilder under the name and members ByteBufferOutputStream calls. */
class GrowableByteArray extends ByteBuilder {
    void append(byte b) {
        write(b);
    }

    byte[] toArray() {
        return toByteArray();
    }

    void clear() {
        reset();
    }
}
