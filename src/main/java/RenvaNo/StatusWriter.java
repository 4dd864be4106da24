package RenvaNo;

/**
 * Writer interface.
 */
public interface StatusWriter {
	/**
	 * Writes status.
	 * 
	 * @param type
	 *            status type.
	 * @param text
	 *            status description.
	 */
	void writeStatus(int type, String text);

	/**
	 * Writes status message.
	 * 
	 * @param type
	 *            status type.
	 * @param key
	 *            key of status message.
	 * @param detail
	 *            detailed description of status message.
	 */
	void writeStatusMessage(int type, String key, String detail);

	void writeFlag(String flag, boolean[] state);

	void writeFile(byte[] content, String name, String extension,
			String mimeType, boolean[] isCompressed);

	void writeText(String text);
}
