package RenvaNo;

import java.util.Vector;

// A list of string values; octet values are kept as their text (see ByteCodec.toText).
public class ValueList extends Vector<String> {

	public int count() {
		return size();
	}

	public boolean add(byte[] value) {
		return add(ByteCodec.toText(value));
	}
}
