package RenvaNo;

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

	// compares two non-null values: as numbers when both are numbers (or one is and the other reads as one), else as text
	static int compare(TypedValue a, TypedValue b, boolean caseSensitive) {
		return ExecutionPlan.compare(a.getValue(), b.getValue(), caseSensitive);
	}
}
