package RenvaNo;

/**
 * An interface which provides the ability to capture data
 */
interface ContentSink {
	/**
	 * Stores data into this captured content
	 * @param type the extension of file
	 * @param data the data to store
	 */
	void store(String type, byte[] data);
	/**
	 * Whether to accept the text content as part of sink
	 * @param typePrefix the extension of file
	 * @param content the content to check
	 */
	boolean accept(StringBuffer content, String typePrefix);	
	
}
