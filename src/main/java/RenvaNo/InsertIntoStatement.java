package RenvaNo;

// INSERT INTO target (columns) VALUES (row), (row)... | query.
public class InsertIntoStatement extends Node {
	protected CloneableList<NamedSchemaElement> elements = new CloneableList<NamedSchemaElement>();
	protected CloneableList<ExpressionList<Expression>> rows = new CloneableList<ExpressionList<Expression>>();
	protected InsertStatement source;

	public InsertIntoStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.INSERT;
	}

	@Override
	public CloneableList<NamedSchemaElement> getElements() {
		return elements;
	}

	@SuppressWarnings("unchecked")
	public void setElements(CloneableList<? extends NamedSchemaElement> elements) {
		this.elements = (CloneableList<NamedSchemaElement>) elements;
	}

	// the insert columns with the first VALUES row's values as their base types, as a SET list gives them (ViewsOperationHandler)
	@Override
	public ExpressionList<QueryElement> getFields() {
		CloneableList<QueryElement> fields = new CloneableList<QueryElement>();
		for (int i = 0; i < elements.size(); i++)
			fields.add(new ColumnNode(null, elements.get(i).getName(), elements.get(i).getName(), rows.isEmpty() || i >= rows.get(0).size() ? null : rows.get(0).get(i), false));
		return ExpressionList.of(fields);
	}

	public CloneableList<ExpressionList<Expression>> getRows() {
		return rows;
	}

	public void addRow(ExpressionList<Expression> row) {
		rows.add(row);
	}

	// getSourceQuery's name at BulkUpsertStatement
	public InsertStatement getQuery() {
		return getSourceQuery();
	}

	// the query of INSERT ... SELECT, null for VALUES
	public InsertStatement getSourceQuery() {
		return source;
	}

	public void setSource(InsertStatement source) {
		this.source = source;
	}

	@Override
	public Object clone() {
		InsertIntoStatement copy = new InsertIntoStatement(null);
		copy.copyFrom(this);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		InsertIntoStatement i = (InsertIntoStatement) value;
		elements = (CloneableList<NamedSchemaElement>) i.elements.clone();
		rows = (CloneableList<ExpressionList<Expression>>) i.rows.clone();
		source = i.source == null ? null : (InsertStatement) i.source.clone();
	}
}
