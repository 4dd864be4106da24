/*
 * A byte sink that takes byte ranges labelled by a string and header entries, and reports whether
 * it is ready and its position.
 */
package RenvaNo;

public interface StreamSink {
    void appendBytes(String str, byte[] bArr, int i, int i2);

    boolean isReady();

    void writeBytes(String str, byte[] bArr, int i, int i2);

    int getPosition();

    void writeHeader(int i, String str, String str2);
}
