/*
 * Declares a writer for tagged values such as strings, flag arrays, byte slices, ranges, and tag
 * start and end markers. It also takes untagged text, name/value pairs and blocks.
 */
package RenvaNo;

public abstract interface ValueWriter2
{
  
  public abstract void writeTag(int tag);
  
  public abstract void writeString(int tag, String value);
  
  public abstract void writeFlags(int tag, int count, boolean[] flags);
  
  public abstract void writeData(int tag, long position, int length, byte[] data);
  
  public abstract void writeRange(int tag, long start, long end, int flags);
  
  public abstract void writeEnd(int tag);
  
  public abstract void writeBlock(byte[] data, String first, String second, String third, boolean[] flags);
  
  public abstract void writeStrings(int tag, String first, String second);
  
  public abstract void writeText(String text);
  
  public abstract void writePair(String name, String value);
}
