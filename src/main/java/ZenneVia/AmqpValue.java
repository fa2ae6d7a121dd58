package ZenneVia;

/** An AMQP value under the name ModifiedOutcome gives it. */
class AmqpValue extends Attribute {
}
