package RenvaNo;

import java.util.List;

/**
 * An immutable class that represents a name, value and a list of options.
 * 
 */
public final class NamedOptions implements ValueLookup {

	public final String name;
	public final String value;
	/**
	 * Name, value and the options reference are fixed after construction.
	 */
	public final List<String> options;

	// Initializes a new instance of the name/value pair
	public NamedOptions(String name, String value, List<String> options) {
		this.name = name;
		this.value = value;
		// The options list is stored by reference, not copied. Instances made by copy, clone and
		// withValues share it, so any change to the list shows in all of them.
		this.options = options;
	}

	/**
	 * Creates a new name/value pair instance from the source object
	 */
	public static NamedOptions withValues(NamedOptions source, String name, String value) {
		// Create a copy of the source object
		return new NamedOptions(name, value, source.options);
	}

	// Gets the immutable name of the object
	public String getName() {
		return name;
	}

	// Gets the immutable value of the object
	public String getValue() {
		return value;
	}

	// Gets a shallow copy of the obejct
	public NamedOptions copy() {
		// Copy the properties
		return new NamedOptions(name, value, options);
	}

	// Gets the value items for the key
	@Override
	public String getValue(String key) {
		return ListUtils.lookup(options, key);
	}

	// Gets all the keys in the lookup
	@Override
	public String[] getKeys() {
		return ListUtils.toArray(options);
	}

	// Creates a shallow copy
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clone a shallow copy of the object
		return copy();
	}
}
