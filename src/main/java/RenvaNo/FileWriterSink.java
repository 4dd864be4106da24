package RenvaNo;

/**
 * Output target for generated files and text. Each call hands over one file or one piece of text.
 */
public interface FileWriterSink {
	/**
	 * Writes a file to sink.
	 * 
	 * @param data
	 *            the file content.
	 * @param name
	 *            name of file.
	 * @param ext
	 *            extension of file.
	 * @param mime
	 *            mime type of file.
	 * @param isCompressed
	 *            flags for the written data.
	 */
	void writeFile(byte[] data, String name, String ext, String mime,
			boolean[] isCompressed);

	/**
	 * Writes text to sink.
	 * 
	 * @param text
	 *            text to write.
	 */
	void writeText(String text);
}
