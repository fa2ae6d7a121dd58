package ZenneVia;

/** The target of an attach (AMQP 1.0 part 2, 3.5.4: described list 0x29); its fields are set as Attribute's. */
class HeaderValue extends Attribute {
    HeaderValue() {
        setDescriptor(createUlong(0x29L));
        setFormatCode(LIST8);
    }
}
