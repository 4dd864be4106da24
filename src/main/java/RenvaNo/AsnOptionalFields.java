/*
 * Decodes one element made of an octet string followed by an optional string and an optional
 * trailer; each later part is read only when the earlier one was present and content remains.
 */
package RenvaNo;

class AsnOptionalFields {
   public byte[] payload;
   public String label;
   public AsnTrailer extra;

   public AsnOptionalFields() {
      // Until decode runs, payload is the shared empty array, while label and extra stay null.
      this.payload = EmptyBytes.EMPTY;
      this.label = null;
      this.extra = null;
   }

   public void decode(AsnDerParser parser, int elementType) {
      parser.enterElement(elementType);
      this.payload = parser.readOctets();
      if (parser.hasMoreContent()) {
         this.label = parser.readString();
         if (parser.hasMoreContent()) {
            this.extra = new AsnTrailer();
            this.extra.decode(parser);
         }
      }

      parser.exitElement();
   }
}
