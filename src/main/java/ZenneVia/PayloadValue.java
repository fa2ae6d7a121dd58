package ZenneVia;

/** The source of an attach (AMQP 1.0 part 2, 3.5.3: described list 0x28); its fields are set as Attribute's. */
class PayloadValue extends Attribute {
    PayloadValue() {
        setDescriptor(createUlong(0x28L));
        setFormatCode(LIST8);
    }
}
