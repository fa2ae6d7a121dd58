/*
 * Decodes a DER sequence that holds an integer status and, when present, a response body under tag
 * 160. It also maps the status code to a message. The raw bytes of the whole sequence are captured
 * between mark and getMarkedBytes.
 */
package ZenneVia;

class OcspResponse {

   public int status = -1;
   public ResponseBytes responseData = null;
   public byte[] signatureBytes;

   public OcspResponse() {
      this.signatureBytes = EmptyBytes.EMPTY;
   }

   public void decode(DerReader r) {
      r.mark();
      r.beginSequence();
      this.status = r.readInteger();
      if(r.hasMore()) {
         int explTag = r.peekTag();
         // The body is decoded only when the next element carries tag 160.
         if(explTag == 160) {
            r.beginTagged(explTag);
            this.responseData = new ResponseBytes();
            this.responseData.decode(r);
            r.endTagged();
         }
      }

      r.endSequence();
      this.signatureBytes = r.getMarkedBytes();
   }

   public String getStatusMessage() {
      switch(this.status) {
      case 0:
         return "OK";
      case 1:
         return "Illegal confirmation request";
      case 2:
         return "Internal error in issuer";
      case 3:
         return "Try again later";
      case 4:
      // Status 4 has no message of its own and shares default with every unlisted value. For
      // example, -1 before decode gives "Unknown response status: -1".
      default:
         return "Unknown response status: " + this.status;
      case 5:
         return "Must sign the request";
      case 6:
         return "Request unauthorized";
      }
   }
}
