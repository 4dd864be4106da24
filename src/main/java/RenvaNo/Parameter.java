package RenvaNo;

// A named statement parameter and its value.
public class Parameter {
	private final String name;
	private final Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
