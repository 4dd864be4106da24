package RenvaNo;

// Array copy helper.
public class BufferTools {
	public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
		System.arraycopy(src, srcOffset, dest, destOffset, length);
	}
}
