/*
 * Declares a sink for typed record output: a record tag, named values, flag bits, string pairs and
 * triples, ranges, blobs, text, lengths and byte runs.
 */
package RenvaNo;

public interface RecordSink {

    public void writeTag(int recordType);

    public void writeNamedValue(int value, String name);

    public void writeFlags(int value, int num, boolean bits[]);

    public void writePair(String value, String name);

    public void writeTriple(int count, String value1, String value2);

    /**
     * Mixes int and long parameters, so implementations must widen or narrow with care.
     */
    public void writeRange(int first, long last, long next, int length);

    public void writeBlob(byte[] ary, String ary2, String val1, String val2, boolean[] flag);

    public void writeText(String tcStatus);

    public void writeLength(int len);

    public void writeBytes(int len, long numStr, int pos, byte[] str);
}
