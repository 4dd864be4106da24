/*
 * Callback sink for progress messages, event records and raw data chunks.
 */
package RenvaNo;

public interface ChunkHandler {
    void writeProgress(int flag, String data);

    void writeEvent(int id, String content, int level, String data1, String data2, String data3, int status);

    void writeData(byte[] data);
}
