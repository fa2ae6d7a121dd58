package ZenneVia;

/** A Processor of text, made by its factory (ProcessorHolder). */
class TextProcessor implements Processor {
    private final boolean binary;
    private final ProcessorFactory factory;

    TextProcessor(boolean binary, ProcessorFactory factory) {
        this.binary = binary;
        this.factory = factory;
    }
}
