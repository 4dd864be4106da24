package RenvaNo;

// The values of an output row by name (Request is one)
public interface RequestBody {
	String get(String name);

	void set(String name, String value);
}
