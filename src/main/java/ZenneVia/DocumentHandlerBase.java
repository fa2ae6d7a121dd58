package ZenneVia;

/** Base of the document handlers: a handler belongs to the parser that feeds it, or to none. */
public class DocumentHandlerBase {
    protected final DocumentParser parser;

    public DocumentHandlerBase(DocumentParser parser) {
        this.parser = parser;
    }
}
