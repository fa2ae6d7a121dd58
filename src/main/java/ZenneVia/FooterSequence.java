package ZenneVia;

/** A SEQUENCE part of a SequenceRecord, kept as its DER encoding. */
class FooterSequence extends HeaderSequence {
}
