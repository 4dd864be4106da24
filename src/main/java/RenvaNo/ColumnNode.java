package RenvaNo;

// A named column, optionally qualified by a table; in SET and VALUES lists the base type is the value given to it.
public class ColumnNode extends QueryElement {
	private final Principal table;
	private final Expression baseType;

	public ColumnNode(String name) {
		this(null, name, name, null, false);
	}

	public ColumnNode(String name, String alias) {
		this(null, name, alias == null ? name : alias, null, alias != null);
	}

	public ColumnNode(Principal table, String name) {
		this(table, name, name, null, false);
	}

	public ColumnNode(Principal table, String name, String title, Expression baseType, boolean hasAlias) {
		super(name, title, hasAlias);
		this.table = table;
		this.baseType = baseType;
	}

	@Override
	public Principal getParent() {
		return table;
	}

	@Override
	public Expression getBaseType() {
		return baseType;
	}

	public String getColumnName() {
		return getName();
	}

	// the qualifier as written: table alias, else table name
	public String getTableName() {
		return table == null ? null : table.getAlias() != null ? table.getAlias() : table.getName();
	}

	public String getTableAlias() {
		return getTableName();
	}

	// the column as bound to its table (null while unbound), and where it is: table.column
	public ColumnNode getDefinition() {
		return table == null ? null : this;
	}

	public String getPosition() {
		return getQualifiedName();
	}

	@Override
	public boolean accepts(String value) {
		return value != null && (value.equalsIgnoreCase(getName()) || value.equalsIgnoreCase(getQualifiedName()));
	}

	@Override
	public Object clone() {
		ColumnNode copy = new ColumnNode(table, getName(), getTitle(), baseType, isNullable());
		copy.copyFrom(this);
		return copy;
	}
}
