package RenvaNo;

// An item of a select list: a column, function, star, or any expression under an alias.
public class QueryElement extends NamedSchemaElement implements DerivedColumn {
	private final Expression expression;

	protected QueryElement(String name, String title, boolean hasAlias) {
		this(name, title, hasAlias, null);
	}

	// a select item for an expression that has no name of its own (literal, arithmetic, CASE...)
	public QueryElement(String title, Expression expression, boolean hasAlias) {
		this(title, title, hasAlias, expression);
	}

	private QueryElement(String name, String title, boolean hasAlias, Expression expression) {
		super(name, title, hasAlias);
		this.expression = expression;
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	// the select item for an expression: a constant (TableReference), arithmetic (BinaryOperation) or any other
	public static QueryElement of(String title, Expression expression, boolean hasAlias) {
		if (expression instanceof LiteralExpression) {
			return new TableReference(title, (LiteralExpression) expression, hasAlias);
		}
		if (expression instanceof BinaryExpression) {
			return new BinaryOperation(title, (BinaryExpression) expression, hasAlias);
		}
		return new QueryElement(title, expression, hasAlias);
	}

	// a copy of this item standing for another expression
	public QueryElement withExpression(Expression expression) {
		return of(getTitle(), expression, isNullable());
	}

	// name, extension and table of the item, as a cursor looks it up in a row
	public ColumnSpec getSpec() {
		SchemaOwner owner = getOwner();
		Principal table = getParent();
		return new ColumnSpec(getName(), owner instanceof ColumnMeta ? ((ColumnMeta) owner).extension : null,
				table != null ? table : Principal.named(null).build());
	}

	// the alias under the name the function rewriters use
	public boolean hasFormat() {
		return hasAlias();
	}

	public String getFormat() {
		return getAlias();
	}

	public String getCastAs() {
		return getTitle();
	}

	public boolean isDistinct() {
		return isNullable();
	}

	public String getQualifier() {
		return getTitle();
	}

	public boolean hasQualifier() {
		return hasAlias();
	}

	@Override
	public boolean accepts(String value) {
		return value != null && (value.equalsIgnoreCase(getName()) || value.equalsIgnoreCase(getTitle()));
	}

	@Override
	public boolean isConstant() {
		return expression != null && expression.isConstant();
	}

	@Override
	public TypedValue getValue() {
		return expression != null ? expression.getValue() : super.getValue();
	}

	@Override
	public Object clone() {
		QueryElement copy = new QueryElement(getName(), getTitle(), isNullable(), expression == null ? null : (Expression) expression.clone());
		copy.copyFrom(this);
		return copy;
	}
}
