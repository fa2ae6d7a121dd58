/*
 * A SET that holds only PlaceholderHandler elements. Encoding writes each element into a scratch
 * DerWriter, adds a header with this set's tag, and copies the resulting bytes into the caller's
 * writer.
 */
package ZenneVia;

class DigestAlgorithmSet extends SetType {
    public DigestAlgorithmSet() {
        this.tag = 49;
    }

    @Override
    protected Element createElement() {
        return new PlaceholderHandler();
    }

    @Override
    public void encode(DerWriter writer) throws ApiException {
        DerWriter stream = new DerWriter();

        for(int i = 0; i < this.elements.size(); ++i) {
            // Any element of another type aborts encoding with error 222 before anything reaches
            // the caller's writer.
            if (!(this.elements.get(i) instanceof PlaceholderHandler)) {
                throw new ApiException(222, "Type validation error in " +
                        "DigestAlgorithmIdentifiers.");
            }

            PlaceholderHandler item = (PlaceholderHandler)this.elements.get(i);
            item.encode(stream);
        }

        stream.writeHeader(this.tag);
        writer.writeBytes(stream.toByteArray());
    }
}
