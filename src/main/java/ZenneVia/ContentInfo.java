/*
 * Decodes a DER sequence made of a content-type OID followed by a tagged body, and picks how to
 * read the body from that OID. One OID stores raw bytes in content. Three others each create and
 * decode exactly one of signedData, envelopedData or encryptedData. Any other OID throws error
 * 446. After decode, only the field that matches contentType is set.
 */
package ZenneVia;

class ContentInfo {

   public String contentType = "";
   public byte[] content = null;
   public SignedDataInfo signedData = null;
   public EnvelopedDataInfo envelopedData = null;
   public EncryptedDataInfo encryptedData = null;


   public void decode(DerReader r) {
      r.beginSequence();
      this.contentType = r.readOid();
      // Every content type's body sits inside this tag 160 wrapper, which is closed only after the
      // branch below has finished.
      r.beginTagged(160);
      if(this.contentType.equals("1.2.840.113549.1.7.1")) {
         // constructed octet string: concatenate all segments
         if(r.peekTag() == 36) {
            OctetBuilder buffer = new OctetBuilder();
            r.beginTagged(36);

            // Segments are appended in order, so a body split into octet strings of 3 and 5 bytes
            // yields 8 bytes.
            while(r.hasMore()) {
               buffer.append(r.readOctetString());
            }

            r.endTagged();
            this.content = buffer.toByteArray();
         } else {
            this.content = r.readOctetString();
         }
      } else if(this.contentType.equals("1.2.840.113549.1.7.2")) {
         this.signedData = new SignedDataInfo();
         this.signedData.decode(r);
      } else if(this.contentType.equals("1.2.840.113549.1.7.3")) {
         this.envelopedData = new EnvelopedDataInfo();
         this.envelopedData.decode(r);
      } else {
         if(!this.contentType.equals("1.2.840.113549.1.7.6")) {
            throw new ApiException(446, "Unsupported ContentInfo.contentType " + this.contentType);
         }

         this.encryptedData = new EncryptedDataInfo();
         this.encryptedData.decode(r);
      }

      r.endTagged();
      r.endSequence();
   }
}
