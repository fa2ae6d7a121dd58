package ZenneVia;

import java.util.Vector;

/** A SET OF: decode() reads each element into one the subclass creates; the subclass encodes. */
abstract class SetType {
    protected int tag = 0x31;
    protected final Vector<Element> elements = new Vector<>();

    protected abstract Element createElement();

    public abstract void encode(DerWriter writer) throws ApiException;

    public void decode(DerReader reader) {
        reader.enter(this.tag);
        while (reader.hasMore()) {
            Element element = createElement();
            element.decode(reader);
            this.elements.add(element);
        }
        reader.leave();
    }
}
