package RenvaNo;

// A key/value pair with a type.
public class Pair {
	private final Object key;
	private final Object value;
	private int type;

	public Pair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}
}
