package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

// Growable byte array.
public class ByteAccumulator extends ByteArrayOutputStream {

	public void append(byte[] data) {
		if (data != null)
			write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data) {
		append(data);
	}

	public void clear() {
		reset();
	}

	// a copy of the bytes from start to the end
	public byte[] extractFrom(int start) {
		return Arrays.copyOfRange(buf, start, count);
	}
}
