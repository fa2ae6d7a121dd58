package ZenneVia;

/** An AMQP described type under the name SettingsRecord gives it. */
class SettingsBase extends Attribute {
}
