package ZenneVia;

/** Makes the Processor of a source for its owner; the subclass says which. */
abstract class ProcessorFactory {
    protected final Object source;
    protected final Object owner;

    protected ProcessorFactory(Object source, Object owner) {
        this.source = source;
        this.owner = owner;
    }

    protected abstract Processor createProcessor();
}
