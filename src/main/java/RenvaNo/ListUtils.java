package RenvaNo;

import java.util.List;

// Helpers for lists holding key/value pairs as alternating entries: key0, value0, key1, value1, ...
public class ListUtils {

	// the value of the key (case-insensitive), or null
	public static String lookup(List<String> list, String key) {
		if (list != null)
			for (int i = 0; i + 1 < list.size(); i += 2)
				if (list.get(i) != null && list.get(i).equalsIgnoreCase(key))
					return list.get(i + 1);
		return null;
	}

	public static String[] toArray(List<String> list) {
		int n = list == null ? 0 : list.size() / 2;
		String[] keys = new String[n];
		for (int i = 0; i < n; i++)
			keys[i] = list.get(2 * i);
		return keys;
	}
}
