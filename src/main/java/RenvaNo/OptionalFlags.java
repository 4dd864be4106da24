/*
 * Reads a DER sequence holding an optional boolean, then an optional integer; absent ones keep
 * false and -1.
 */
package RenvaNo;

class OptionalFlags
{
  public boolean flagSet = false;
  public int level = -1;
  
  public void readFrom(AsnDerParser reader)
  {
    reader.beginSequence();
    if (reader.hasMoreChildren())
      flagSet = reader.readBoolean();
    if (reader.hasMoreChildren()) {
      level = reader.readInt32();
    }
    reader.endSequence();
  }
}
