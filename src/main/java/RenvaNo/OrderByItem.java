package RenvaNo;

// expression [ASC|DESC] [NULLS FIRST|LAST]; byAlias marks an expression that names a select-list alias.
public class OrderByItem implements OrderItem, Duplicable {
	private final Expression expression;
	private final SortDirection direction;
	private final Boolean nullsFirst;
	private final boolean byAlias;

	public OrderByItem(Expression expression, SortDirection direction) {
		this(expression, direction, null, false);
	}

	public OrderByItem(Expression expression, SortDirection direction, Boolean nullsFirst, boolean byAlias) {
		this.expression = expression;
		this.direction = direction == null ? SortDirection.Asc : direction;
		this.nullsFirst = nullsFirst;
		this.byAlias = byAlias;
	}

	public Expression getExpression() {
		return expression;
	}

	public SortDirection getDirection() {
		return direction;
	}

	public SortDirection getSortOrder() {
		return direction;
	}

	// null when not written, else whether NULLS FIRST
	public Boolean getNullOrdering() {
		return nullsFirst;
	}

	public Boolean getNulls() {
		return nullsFirst;
	}

	public boolean getCollation() {
		return byAlias;
	}

	public boolean getAlias() {
		return byAlias;
	}

	// the name of the column sorted on, or null for an expression
	public String getColumn() {
		return expression instanceof NamedSchemaElement ? ((NamedSchemaElement) expression).getName() : null;
	}

	@Override
	public Object clone() {
		return new OrderByItem((Expression) expression.clone(), direction, nullsFirst, byAlias);
	}
}
