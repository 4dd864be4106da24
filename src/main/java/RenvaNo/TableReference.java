package RenvaNo;

// A constant select item: SELECT 1, 'x' AS label.
public class TableReference extends QueryElement {
	public TableReference(String title, LiteralExpression literal) {
		this(title, literal, true);
	}

	public TableReference(String title, LiteralExpression literal, boolean hasAlias) {
		super(title, literal, hasAlias);
	}

	@Override
	public Object clone() {
		return new TableReference(getTitle(), (LiteralExpression) getExpression().clone(), isNullable());
	}
}
