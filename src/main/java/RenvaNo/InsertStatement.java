package RenvaNo;

// Base of a query (the rows a statement reads): a SELECT (FromTable) or a set operation (Block).
// Feature is the same query base under another name (class Feature extends InsertStatement).
public abstract class InsertStatement extends Node {
	protected ExpressionList<NamedSchemaElement> columns = new ExpressionList<NamedSchemaElement>();
	protected AbstractQueryTask where;
	protected ExpressionList<Expression> groupBy = new ExpressionList<Expression>();
	protected String groupByMode;
	protected AbstractQueryTask having;
	protected ExpressionList<OrderByItem> orderBy = new ExpressionList<OrderByItem>();
	protected Expression limit;
	protected Expression offset;
	protected boolean distinct;
	protected ExpressionList<Expression> parameters = new ExpressionList<Expression>();

	protected InsertStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.SELECT;
	}

	public ExpressionList<NamedSchemaElement> getColumns() {
		return columns;
	}

	@SuppressWarnings("unchecked")
	public void setColumns(CloneableList<? extends NamedSchemaElement> columns) {
		this.columns = ExpressionList.of((CloneableList<NamedSchemaElement>) columns);
	}

	// the select list as elements
	@SuppressWarnings("unchecked")
	@Override
	public CloneableList<QueryElement> getElements() {
		return (CloneableList<QueryElement>) (CloneableList<?>) getColumns();
	}

	public void setElements(CloneableList<? extends NamedSchemaElement> columns) {
		setColumns(columns);
	}

	public Principal getSource() {
		return table;
	}

	public void setSource(Principal source) {
		setTableRef(source);
	}

	public Principal getFrom() {
		return table;
	}

	public void setFrom(Principal source) {
		setTableRef(source);
	}

	public Principal getPrincipal() {
		return table;
	}

	public AbstractQueryTask getWhere() {
		return where;
	}

	public Predicate getWhereClause() {
		return where;
	}

	public AbstractQueryTask getFilter() {
		return where;
	}

	public AbstractQueryTask getCriteria() {
		return where;
	}

	public void setCriteria(Predicate where) {
		setWhere(where);
	}

	// the number of items in the select list
	public int getColumnCount() {
		return getColumns().size();
	}

	public void setWhere(Predicate where) {
		this.where = (AbstractQueryTask) where;
	}

	public void setWhereClause(Predicate where) {
		setWhere(where);
	}

	public void setFilter(Predicate where) {
		setWhere(where);
	}

	public ExpressionList<Expression> getGroupBy() {
		return groupBy;
	}

	// ROLLUP or CUBE when written as GROUP BY ... WITH mode
	public String getGroupByMode() {
		return groupByMode;
	}

	public void setGroupBy(CloneableList<Expression> groupBy, String mode) {
		this.groupBy = ExpressionList.of(groupBy);
		this.groupByMode = mode;
	}

	public AbstractQueryTask getHaving() {
		return having;
	}

	public void setHaving(Predicate having) {
		this.having = (AbstractQueryTask) having;
	}

	public ExpressionList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(CloneableList<OrderByItem> orderBy) {
		this.orderBy = ExpressionList.of(orderBy);
	}

	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	public Expression getOffset() {
		return offset;
	}

	public void setOffset(Expression offset) {
		this.offset = offset;
	}

	// the row limit given as a constant, else -1
	public int getMaxRecords() {
		return limit != null && limit.isConstant() ? (int) limit.evaluate().asLong(-1) : -1;
	}

	// the row limit as paging reads it (-1 when not a constant)
	public int getRowCount() {
		return getMaxRecords();
	}

	// the rows skipped given as a constant, else 0
	public int getSkip() {
		return offset != null && offset.isConstant() ? (int) offset.evaluate().asLong(0) : 0;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void addParameter(Expression parameter) {
		parameters.add(parameter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		InsertStatement q = (InsertStatement) value;
		columns = (ExpressionList<NamedSchemaElement>) q.columns.clone();
		where = q.where == null ? null : (AbstractQueryTask) q.where.clone();
		groupBy = (ExpressionList<Expression>) q.groupBy.clone();
		groupByMode = q.groupByMode;
		having = q.having == null ? null : (AbstractQueryTask) q.having.clone();
		orderBy = (ExpressionList<OrderByItem>) q.orderBy.clone();
		limit = q.limit == null ? null : (Expression) q.limit.clone();
		offset = q.offset == null ? null : (Expression) q.offset.clone();
		distinct = q.distinct;
		parameters = (ExpressionList<Expression>) q.parameters.clone();
	}
}
