package RenvaNo;

// Receives the messages and the progress of a crypto component.
public interface CryptoProgressListener
{
	void onMessage(int code, String message);

	void reportProgress(long position, int percent);
}
