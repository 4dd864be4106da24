/*
 * Holds an identifier, flags and three raw byte sections, and flattens them into one buffer with
 * BinaryWriter. toBytes writes the id, the question length and bytes, the flags, the answer length
 * and bytes, then the authority length and bytes. A null section is written as length 0 with no
 * bytes.
 */
package RenvaNo;

class DnsMessage {
   public int id = 0;
   public byte[] questionBytes;
   public int flags = 0;
   public byte[] answerBytes;
   public byte[] authorityBytes;

   public byte[] toBytes() {
      BinaryWriter writer = new BinaryWriter();
      writer.writeInt(this.id);
      // Example: id 7 with a 3-byte question and a null answer and authority writes 7, 3, the
      // three bytes, the flags, 0 and 0.
      int qLen = this.questionBytes == null ? 0 : this.questionBytes.length;
      writer.writeInt(qLen);
      if (qLen > 0) {
         writer.writeBytes(this.questionBytes);
      }

      writer.writeInt(this.flags);
      int aLen = this.answerBytes == null ? 0 : this.answerBytes.length;
      writer.writeInt(aLen);
      if (aLen > 0) {
         writer.writeBytes(this.answerBytes);
      }

      int authLen = this.authorityBytes == null ? 0 : this.authorityBytes.length;
      writer.writeInt(authLen);
      if (authLen > 0) {
         writer.writeBytes(this.authorityBytes);
      }

      return writer.toByteArray();
   }
}
