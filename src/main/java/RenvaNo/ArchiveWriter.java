/*
 * Declares the calls an archive writer takes on top of ArchiveSink: boolean, string and binary
 * attributes keyed by type and name, indexed strings and raw binary items.
 */
package RenvaNo;

public interface ArchiveWriter extends ArchiveSink {
                    public void addBooleanAttribute(String type, String name, boolean[] values);

                    public void addIndexedString(int index, String itemValue);

                    public void addStringAttribute(String type, String name, String rootIndex, String itemValue);

                    public void addBinaryAttribute(String type, String name, String size, byte[] itemValue);

                    public void addBinary(String itemType, byte[] itemValue);
}
