package RenvaNo;

import java.util.Vector;

// Vector-backed list; subclasses give typed access to the items.
class BaseList {
	public Vector items = new Vector();

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
