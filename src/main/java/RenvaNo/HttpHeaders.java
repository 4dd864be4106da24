package RenvaNo;

import java.util.Hashtable;

// A named store of values kept by a connection or in the request registry ("statestore"): request headers
// such as the form digest, paging token lists.
public class HttpHeaders {
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public synchronized Object get(String name) {
		return values.get(name.toLowerCase());
	}

	public synchronized void put(String name, Object value) {
		if (value == null)
			values.remove(name.toLowerCase());
		else
			values.put(name.toLowerCase(), value);
	}
}
