package ZenneVia;

/** Gives the content FileDigests hashes. */
interface ContentSource {
    byte[] getContent();
}
