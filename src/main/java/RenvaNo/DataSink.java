/*
 * Declares the callbacks a reader uses to push decoded column values into a target, addressed
 * either by column index or by column name, for text, memo, flag, choice, identifier, binary and
 * file content.
 */
package RenvaNo;

public interface DataSink extends ValueReceiver {
    void setText(int colIndex, String buffer);

    void setMemo(int colIndex, String buffer);

    void setFlag(int colIndex);

    void setChoice(int colIndex, String originalName);

    void setNamedText(String columnName, String value);

    void setIdentifier(int colIndex);

    void setBinary(int colIndex, long fileFieldId, int recordIndex, byte[] fileData);

    void setNamedBinary(String columnName, byte[] value);

    void setNamedFile(String columnName, String fileName, String mimeType, byte[] content);
}
