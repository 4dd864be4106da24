package RenvaNo;

// A named statement parameter and its value.
public class Parameter {
	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
