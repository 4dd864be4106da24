package RenvaNo;

// Describes the values of a type: the kind of its base type and its java.sql.Types code.
class ValueDescriptor {
	protected static final int BASE_TYPE = 0;
	protected final int baseType;
	protected final int sqlType;

	protected ValueDescriptor(int baseType, int sqlType) {
		this.baseType = baseType;
		this.sqlType = sqlType;
	}
}
