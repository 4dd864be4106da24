package RenvaNo;

// A named element of a query (column, function, star); the title is the alias when hasAlias.
public interface SchemaMember {
	String getName();

	String getTitle();

	// set when the title was given as an alias
	boolean isNullable();

	Principal getParent();

	default boolean hasAlias() {
		return isNullable() && getTitle() != null;
	}

	default String getAlias() {
		return hasAlias() ? getTitle() : null;
	}

	default Principal getTable() {
		return getParent();
	}

	// the expression the element stands for, when it wraps one
	default Expression getExpression() {
		return null;
	}
}
