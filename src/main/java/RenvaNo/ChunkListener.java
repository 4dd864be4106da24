package RenvaNo;

// Told after each chunk of an upload is written; setting cancel[0] stops the upload.
public interface ChunkListener {
	void onChunk(int chunk, int length, boolean[] cancel);
}
