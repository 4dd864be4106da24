/*
 * Callbacks for reporting status codes, messages, errors and text, and for writing whole files or
 * indexed blocks of content.
 */
package RenvaNo;

public interface ResponseHandler {
	void logMessage(String s, int code, String msg);

	void setStatus(int code);

	void setStatusMessage(int code, String s);

	void writeText(String s);

	void setErrorMessage(int code, String msg);

	void writeFile(byte[] bytes, String charset, String filePath, String fileName, boolean[] binary);

	void setFileName(String fileName);

	void setCode(int code);

	void writeBlock(int index, long length, int offset, byte[] content) ;
}
