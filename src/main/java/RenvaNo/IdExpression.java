package RenvaNo;

// The star of a select list: * or table.*.
public class IdExpression extends QueryElement {
	private final Principal table;

	public IdExpression(Principal table) {
		super("*", "*", false);
		this.table = table;
	}

	@Override
	public Principal getParent() {
		return table;
	}

	@Override
	public boolean accepts(String value) {
		return "*".equals(value);
	}

	@Override
	public Object clone() {
		IdExpression copy = new IdExpression(table);
		copy.copyFrom(this);
		return copy;
	}
}
