package RenvaNo;

// A column referenced in an expression, as the parser builds it: [table.]name [AS alias].
public class ColumnReference extends ColumnNode {
	public ColumnReference(String name) {
		this(null, name, null);
	}

	public ColumnReference(Principal table, String name) {
		this(table, name, null);
	}

	public ColumnReference(Principal table, String name, String alias) {
		super(table, name, alias == null ? name : alias, null, alias != null);
	}

	public Principal getSource() {
		return getParent();
	}

	@Override
	public Object clone() {
		ColumnReference copy = new ColumnReference(getParent(), getName(), getAlias());
		copy.copyFrom(this);
		return copy;
	}
}
