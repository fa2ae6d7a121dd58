package ZenneVia;

/** One RelativeDistinguishedName of a directory name, kept as its DER encoding. */
class PacketEntry extends Element {
}
