/*
 * Declares callbacks that write, update or remove parts of a row. These are indexed and named
 * string entries, a row header, a full record, and binary content. Indexed entries are addressed
 * by name, index and position. Each remove method takes the same arguments as its matching write
 * method.
 */
package RenvaNo;

public abstract interface RowWriter
{
  public abstract void writeIndexedEntry(String name, int index, int position, String value);
  
  public abstract void writeNamedEntry(String name, int index, String value);
  
  public abstract void removeIndexedEntry(String name, int index, int position, String value);
  
  public abstract void writeRowHeader(int index, String name);
  
  public abstract void writeFullRecord(int index, String name, int type, String label, String owner, String path, String value, boolean flag, byte[] data, String format, int size);
  
  public abstract void writeBinaryContent(String name, int index, byte[] data, String type, String path, String value, boolean[] flags);
  
  public abstract void updateBinaryContent(String name, int index, byte[] data, String type, String path, String value, boolean[] flags);
  
  public abstract void removeNamedEntry(String name, int index, String value);
}
