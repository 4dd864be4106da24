package RenvaNo;

import java.util.ArrayList;

// List of strings (filled by split helpers).
public class StringList extends ArrayList<String> {

	public int count() {
		return size();
	}

	public String item(int index) {
		return get(index);
	}
}
