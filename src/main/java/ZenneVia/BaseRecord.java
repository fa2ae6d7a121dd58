package ZenneVia;

/** An AMQP described type under the name ByteRecord gives it. */
class BaseRecord extends Attribute {
}
