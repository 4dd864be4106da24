package RenvaNo;

// DELETE FROM target [WHERE where]; base of UpdateStatement, which adds the SET list.
public class DeleteStatement extends Node {
	protected AbstractQueryTask where;
	protected CloneableList<NamedSchemaElement> elements = new CloneableList<NamedSchemaElement>();

	public DeleteStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.DELETE;
	}

	public AbstractQueryTask getWhere() {
		return where;
	}

	public void setWhere(Predicate where) {
		this.where = (AbstractQueryTask) where;
	}

	@Override
	public CloneableList<NamedSchemaElement> getElements() {
		return elements;
	}

	@SuppressWarnings("unchecked")
	public void setElements(CloneableList<? extends NamedSchemaElement> elements) {
		this.elements = (CloneableList<NamedSchemaElement>) elements;
	}

	// the SET list as elements
	@SuppressWarnings("unchecked")
	public CloneableList<QueryElement> getColumns() {
		return (CloneableList<QueryElement>) (CloneableList<?>) elements;
	}

	// the rows the statement changes: SELECT * FROM target WHERE where
	public InsertStatement getSourceQuery() {
		FromTable query = new FromTable(parser);
		query.getColumns().add(new IdExpression(null));
		query.setSource(table);
		query.setWhere(where);
		return query;
	}

	@Override
	public Object clone() {
		DeleteStatement copy = new DeleteStatement(null);
		copy.copyFrom(this);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		DeleteStatement d = (DeleteStatement) value;
		where = d.where == null ? null : (AbstractQueryTask) d.where.clone();
		elements = (CloneableList<NamedSchemaElement>) d.elements.clone();
	}
}
