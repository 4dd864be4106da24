package RenvaNo;

import java.math.BigDecimal;

// A condition (WHERE, HAVING, ON, CASE WHEN): an expression whose value is a boolean.
public abstract class Predicate extends Expression {
	public boolean isSingleValue() {
		return false;
	}

	public TypedValue getEmptyValue() {
		return TypedValue.getNull();
	}

	static TypedValue valueOf(Boolean b) {
		return b == null ? TypedValue.getNull() : b ? TypedValue.getTrue() : TypedValue.getFalse();
	}

	static Boolean truth(TypedValue v) {
		return v == null || v.isNull() ? null : Boolean.valueOf(v.toBoolean(false));
	}

	// compares two non-null values: numerically when both are numbers, else as text
	static int compare(TypedValue a, TypedValue b, boolean caseSensitive) {
		if (a.getType() == DataType.NUMBER && b.getType() == DataType.NUMBER) {
			return new BigDecimal(a.format("")).compareTo(new BigDecimal(b.format("")));
		}
		return caseSensitive ? a.format("").compareTo(b.format("")) : a.format("").compareToIgnoreCase(b.format(""));
	}
}
