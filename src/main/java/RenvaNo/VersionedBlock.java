/*
 * Reads a sequence holding an int version followed by a tagged body.
 */
package RenvaNo;

class VersionedBlock {
   public VersionedBlock() {
   }
   public void readFrom (AsnDerParser p) {
      p.beginSequence();
      version = p.readInt32();
      body.read (p);
      p.endSequence();
   }
   public int version = 0;
   TaggedValue body = new TaggedValue();
}
