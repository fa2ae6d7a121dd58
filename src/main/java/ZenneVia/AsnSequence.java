package ZenneVia;

/** An AMQP described type under the name RecordHeader gives it. */
class AsnSequence extends Attribute {
}
