package RenvaNo;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;

// Reads several streams one after the other (the parts of a multipart request body).
public class ConcatenatedStream extends SequenceInputStream {
	public ConcatenatedStream(InputStream[] streams) {
		super(Collections.enumeration(Arrays.asList(streams)));
	}
}
