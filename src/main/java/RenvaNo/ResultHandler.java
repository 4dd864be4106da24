/*
 * Declares five callbacks that receive result data: flags per index, a code, column descriptions,
 * name lists with flags, and blobs with name, length and type.
 */
package RenvaNo;

public interface ResultHandler
{
    void handleFlags(final int index, final boolean[] flags);
    
    void handleCode(final int code);
    
    void handleColumn(final String name, final int type, final int size, final String typeName, final boolean[] flags);
    
    void handleNames(final String[] names, final boolean[] flags);
    
    void handleBlob(final byte[] data, final String name, final long length, final int type);
}
