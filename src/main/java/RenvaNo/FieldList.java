package RenvaNo;

import java.util.Vector;

// Ordered name/value fields of a document; out-of-range indexes read as "".
public class FieldList {
	private final Vector<String[]> fields = new Vector<String[]>();

	public int size() {
		return fields.size();
	}

	public void clear() {
		fields.clear();
	}

	public String getName(int index) {
		return index >= 0 && index < fields.size() ? fields.get(index)[0] : "";
	}

	public String getValue(int index) {
		return index >= 0 && index < fields.size() ? fields.get(index)[1] : "";
	}
}
