package RenvaNo;

// A chunk of bytes to upload (the DataBuffer under the Azure connector's name).
public class ChunkBuffer extends DataBuffer {
	public void reset() {
		clear();
	}
}
