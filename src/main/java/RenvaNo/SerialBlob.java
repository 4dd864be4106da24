/*
 * Reads and writes one element holding an OID string followed by raw bytes, in the same order in
 * both directions, so readFrom can parse what writeTo emits for a matching tag.
 */
package RenvaNo;

class SerialBlob {
   public void readFrom (AsnDerParser parser, int kind) {
      parser.expectTag (kind);
      text = parser.readOid();
      data = parser.readRaw();
      parser.endElement();
   }

   public void writeTo (MessageWriter writer, int cipher) {
      writer.startElement (cipher);
      writer.writeOid (text);
      writer.writeRaw (data);
      writer.endElement();
   }

   public String text = "";
   public byte[] data = EmptyBytes.BYTES;
}
