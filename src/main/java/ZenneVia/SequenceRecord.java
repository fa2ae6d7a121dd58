/*
 * Builds a record from three sub-sequences encoded one after another inside a single tag 48
 * wrapper. decodeElement decodes header, middle and footer in that order. It stops at the first
 * part that does not match and returns that part's offset. decodeTrailer runs only when all three
 * match.
 */
package ZenneVia;

class SequenceRecord extends AbstractSequence {

   HeaderSequence headerSequence = new HeaderSequence();
   MiddleSequence middleSequence = new MiddleSequence();
   FooterSequence footerSequence;

   public SequenceRecord() {
      this.footerSequence = new FooterSequence();
      this.tag = 48;
   }

   @Override
   public void encode(DerWriter w) throws ApiException {
      DerWriter seqWriter = new DerWriter();
      this.headerSequence.encode(seqWriter);
      this.middleSequence.encode(seqWriter);
      this.footerSequence.encode(seqWriter);
      // The children are written to a separate writer first, so the wrapper can enclose their
      // combined bytes.
      seqWriter.wrapWithTag(this.tag);
      w.write(seqWriter.toByteArray());
   }

   @Override
   protected int decodeElement(byte[] data, int off) {
      off = this.headerSequence.decode(data, off);
      if(!this.headerSequence.matched) {
         return off;
      } else {
         off = this.middleSequence.decode(data, off);
         if(!this.middleSequence.matched) {
            return off;
         } else {
            off = this.footerSequence.decode(data, off);
            if(!this.footerSequence.matched) {
               return off;
            } else {
               return this.decodeTrailer(data, off);
            }
         }
      }
   }
}
