package ZenneVia;

/** Base of the codecs a crypto provider hands out (key generators, cipher codecs). */
public abstract class BaseCodec {
}
