package ZenneVia;

/** A parser that feeds a document handler (DefaultHandler). */
public interface DocumentParser {
}
