package RenvaNo;

// A value that collects what it is given: the last value accepted is its value.
public abstract class ValueCollector extends ValueBase {
	protected ValueCollector(Object value) {
		super(value);
	}

	public boolean isEmpty() {
		return isNull();
	}

	public void accept(Object value) {
		setValue(value);
	}
}
