/*
 * Declares callbacks that take line-numbered start, end, error and entry events, plus lists,
 * records, binary payloads, markers and raw bytes; the behaviour of each is left to
 * implementations.
 */
package RenvaNo;

public interface MessageWriter2 {

    /**
     * The first four methods tie their event to a line number; the rest carry payloads without
     * one.
     */
    public void writeStart(int line, String stateName);

    public void writeEnd(int line, String command);

    public void writeError(int line, String msg);

    public void writeEntry(int line, String text, String key);

    public void writeList(String[] list);

    public void writeRecord(String name, String version, String value, String[] code, boolean props);

    public void writeBinary(byte[] data, String mimeType, String charset, String content, String catalog, String proc, boolean[] expr);

    public void writeMarker(String typeId);

    public void writeBytes(byte[] val);

    public void writeTail(byte[] value);


}
