/*
 * Write-side interface with one method per record shape: integers with tags, strings, name/value
 * pairs, flag masks, a header, a blob with its texts and exclusions, named entries and long
 * blocks. The interface states no call order; implementations define how the values are laid out.
 */
package RenvaNo;

public interface RecordSink2 {
   void writeIntString (int tag, String value);
   void writeStringIntString (String t1, int tag, String value);
   void writeIntStringAlt (int tag, String value);
   void writeInt (int value);
   void writeIntNamed (int tag, String value);
   void writePair (String name, String value);
   void writeIntStringPair (int t1, String name, String value);
   void writeFlags (String family, boolean[] mask);
   void writeHeader (String family, String id1, String id2, String name,
      String alias, boolean provisional);
   void writeBlob (byte[] value, String text, String auxText, String family, boolean[] exclusions);
   void writeString (String value);
   void writeCount (int i);
   void writeNamedEntry (String parent, int category, String text);
   void writeLongBlock (int tag, long length, int t2, byte[] value);
}
