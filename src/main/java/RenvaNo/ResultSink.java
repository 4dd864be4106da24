/*
 * Declares the calls a result receiver takes for clearing, for setting, appending or inserting
 * text, and for receiving raw bytes.
 */
package RenvaNo;

public interface ResultSink {
    public void clearResults();

    public void setIndexedText(String name, int index, String text);

    public void setBytes(byte[] data, boolean flag);

    public void setText(int index, String text);

    public void appendText(int index, String text);

    public void insertText(int index, String text);

}
