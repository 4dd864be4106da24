package RenvaNo;

import java.util.Hashtable;

// The ConfigStore a query context keeps its strings in: a key is looked up here, then in the parent store.
public class KeyValueStore implements ConfigStore {
	private final KeyValueStore parent;
	private final Hashtable<String, String> values = new Hashtable<String, String>();

	public KeyValueStore(KeyValueStore parent) {
		this.parent = parent;
	}
}
