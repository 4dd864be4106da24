package RenvaNo;

class SerialBlob {
   public void readFrom (AsnDerParser parser, int kind) {
      parser.expectTag (kind);
      text = parser.readOid();
      data = parser.readRaw();
      parser.endElement();
   }

   public void writeTo (MessageWriter writer, int cipher) {
      writer.writeInt (cipher);
      writer.writeString (text);
      writer.writeBytes (data);
      writer.endElement();
   }

   public String text = "";
   public byte[] data = EmptyBytes.BYTES;
}
