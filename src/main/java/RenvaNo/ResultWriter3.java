/*
 * Declares callbacks for writing a row's label, fields, values, named values and file content.
 * Each callback takes an integer index alongside its data.
 */
package RenvaNo;

public abstract interface ResultWriter3
{
  public abstract void writeRowLabel(int index, String label);
  
  public abstract void writeRowField(int index, String name, int type, String value, boolean flag);
  
  public abstract void writeRowValue(String name, int index, String value);
  
  public abstract void writeFileContent(String name, int index, byte[] data, String type, String path, String value, boolean[] flags);
  
  public abstract void writeNamedValue(String name, int index, String value);
}
