package ZenneVia;

/** Turns bytes into text (DelimitedInputStream.readAsString). */
interface TextDecoder {
    String decode(byte[] data);
}
