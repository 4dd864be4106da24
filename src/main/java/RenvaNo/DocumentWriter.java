/*
 * Declares the sink that a caller writes output into: integer codes with names, coded and named
 * strings, four-string and flagged records, and binary data with type, encoding and charset or
 * with flags. It also takes plain strings, string arrays with a separator, and timed binary
 * blocks, and keeps no state of its own.
 */
package RenvaNo;

public interface DocumentWriter {

    void writeIntString(int code, String name);

    void writeIntStringAlt(int code, String name);

    void writeInt(int code);

    void writeCodedString(int code, String value);

    void writeNamedValue(String tag, String value);

    void writeNamedValueAlt(String tag, String value);

    void writeFourStrings(String tag, String a, String b, String c);

    void writeFlaggedValues(String flags, String x, String y, String createdBy, String createdDate, boolean flag);

    void writeBinary(String type, String encoding, String charset, byte[] data);

    void writeBinaryFlags(byte[] data, String flag1, String flag2, String createdBy, boolean[] hidden);

    void writeString(String value);

    void writeIntOnly(int code);

    void writeStringArray(String prefix, String[] values, String separator, boolean[] reverse);

    void writeTimedBinary(int code, long timestamp, int length, byte[] data);
}
