/*
 * Declares the callbacks an output sink receives: names and values, ints paired with names, flag
 * arrays, byte blobs with a hex switch, string lists, composite entries and records, and two calls
 * that take a closing code.
 */
package RenvaNo;

public interface ProtocolSink2 {
    void writeIntString(int i, String name);

    void writeStringIntString(String str, int i, String name);

    void writeIntStringB(int i, String name);

    void writeIntStringC(int i, String name);

    void writeIntStringPair(int i, String key, String value);

    /**
     * Seven integers travel with one boolean array; the interface itself gives their positions no
     * meaning.
     */
    void writeFlags(String name, int val1, int val2, int val3,
                    int val4, int val5, int val6, int val7, boolean[] flags);

    void writeString(String str);

    void writeBytesFlag(String name, byte[] data, boolean hex);

    void writeName(String name);

    void writeValue(String value);

    void writeEntry(String mark, String key, String value, int count,
                    String label, int code, boolean[] flags);

    void writeTail(String code);

    void writeBlobFlags(String type, String name, byte[] blob, boolean[] flags);

    void writeBlob(String key, String label, byte[] blob);

    void writeList(String[] values);

    void writeListEntry(String part1, String part2, String part3,
                        String[] items, boolean flag);

    void writeRecord(byte[] blob, String key, String value, String label,
                     String tag, String extra, boolean[] flags);

    void writeEnd(String code);
}
