package RenvaNo;

// Callbacks for transfer status, names, values and data.
public interface TransferListener extends VersionListener {
	// SharePointFileClient reports versions and transfers through onVersion: the document callback below
	public default void onVersion(String fileName, String version, String modifiedBy, long size, String source, String comments) {
		// Forwards to the document onTransfer, which forwards to recordTransfer. An implementer
		// can override whichever of the three its caller uses, and overriding one stops the chain
		// below it.
		onTransfer(fileName, version, modifiedBy, size, source, comments);
	}

	/**
	 * The remaining callbacks do nothing unless overridden.
	 */
	public default void onStatus(int rcode, boolean[] sarray) {}
	
	public default void onCode(int rcode) {}
	
	public default void onFile(String rclass, int rinstance, int dtaid, 
			String fileName, boolean[] rarray) {}
	
	public default void onNames(String[] rsarray, boolean[] rarray) {}
	
	public default void onValues(int rcode, String[] rsarray) {}
	
	public default void onData(byte[] rchunk, String dsvalue, long isize, int csavailable) {}

	// progress of a connector's transfer (BoxConnector): direction 0 upload, 1 download, and the bytes so far
	public default void onTransfer(int direction, int bytes, boolean[] cancel) {}

	// a document transferred (SharePointUploader's name; DownloadDocumentOperation's is recordTransfer)
	public default void onTransfer(String fileName, String version, String modifiedBy, long size, String source, String comments) {
		recordTransfer(fileName, version, modifiedBy, size, source, comments);
	}

	public default void recordTransfer(String fileName, String version, String modifiedBy, long size, String source, String comments) {}
}
