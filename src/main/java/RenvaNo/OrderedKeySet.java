package RenvaNo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// The keys of a map in a fixed order (sort() orders them by name, case-insensitively).
public class OrderedKeySet {
	private final List<Object> keys;

	public OrderedKeySet(Map<?, ?> map) {
		keys = new ArrayList<Object>(map.keySet());
	}

	public void sort() {
		Collections.sort(keys, (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
	}

	public int size() {
		return keys.size();
	}

	public Object keyAt(int index) {
		return keys.get(index);
	}
}
