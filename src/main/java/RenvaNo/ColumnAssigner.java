package RenvaNo;

// Gives a column one value in a copy of a query: its "column IN (...)" condition becomes "column = value".
public class ColumnAssigner {
	private final NamedSchemaElement column;
	private final Expression value;

	public ColumnAssigner(NamedSchemaElement column, Expression value) {
		this.column = column;
		this.value = value;
	}

	public void assign(QueryCommand command) throws Exception {
		Feature select = command.getFeature();
		if (select != null && select.getWhere() != null)
			select.setWhere((Predicate) replace(select.getWhere()));
	}

	private Expression replace(Expression e) {
		if (e instanceof ComparisonPredicate) {
			ComparisonPredicate cp = (ComparisonPredicate) e;
			if (cp.getOperator() == FilterOperator.IN && cp.getLeft() instanceof NamedSchemaElement
					&& StringUtils.equalsIgnoreCase(((NamedSchemaElement) cp.getLeft()).getName(), column.getName()))
				return new ComparisonPredicate(cp.getLeft(), FilterOperator.EQUAL, value);
			return e;
		}
		if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			return new BetweenExpression(replace(b.getLeft()), b.getOperator(), replace(b.getRight()));
		}
		return e;
	}
}
