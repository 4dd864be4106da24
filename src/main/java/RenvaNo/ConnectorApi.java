package RenvaNo;

// Events of a transfer client: progress of a block, and each finished transfer.
public interface ConnectorApi {
	void onBlockProgress(int bytesDone, int bytesTotal, boolean[] cancel);

	void onTransferEvent(int transferType, String path, String downloadUrl, long size, String status, String message, String signature);
}
