package RenvaNo;

import java.util.HashMap;
import java.util.Vector;

// A result row: values by position with a map from column name to position, or, without a map, named values in the bag.
public class DataRow extends PropertyBag {
	private Vector values;
	private HashMap columnMap;

	public Vector getValues() {
		return values;
	}

	public HashMap getColumnMap() {
		return columnMap;
	}

	@Override
	public boolean hasColumnMap() {
		return columnMap != null;
	}

	// resolves accessors against the named values
	public DataRow getNameMapper() {
		return this;
	}

	// the value the accessor names: its first one, or all of them comma-separated
	public String resolve(ColumnAccessor accessor, boolean first) {
		if (first)
			return get(accessor.getName());
		Vector v = store.getValues(accessor.getName(), false);
		return v == null ? null : String.join(",", v);
	}
}
