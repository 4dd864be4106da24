package RenvaNo;

// Events of a ConnectionHandle, passed on by ConnectionWrapper to its TransferListener.
public interface ConnectorListener {
	void onFlags(int code, boolean[] flags);

	void onCount(int count);

	void onEvent(String name, int code, int value, String text, boolean[] flags);

	void onNames(String[] names, boolean[] flags);

	void onValues(int count, String[] values);

	void onBlob(byte[] data, String name, long size, int totalSize);
}
