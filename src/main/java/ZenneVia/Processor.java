package ZenneVia;

/** What a ProcessorFactory makes. */
interface Processor {
}
