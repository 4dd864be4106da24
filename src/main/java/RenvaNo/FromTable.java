package RenvaNo;

// SELECT [DISTINCT] columns FROM source WHERE .. GROUP BY .. HAVING .. ORDER BY .. LIMIT .. OFFSET .. [FOR UPDATE]
public class FromTable extends Feature {
	private boolean allColumns;
	private boolean forUpdate;
	private boolean strictBinding;
	private CloneableList<LiteralExpression> fromEntities = new CloneableList<LiteralExpression>();

	public FromTable(ExpressionParser parser) {
		super(parser);
	}

	// from lists the comma-separated sources; they are chained with COMMA joins
	public FromTable(CloneableList<NamedSchemaElement> columns, AbstractQueryTask where, AbstractQueryTask having,
			CloneableList<OrderByItem> orderBy, CloneableList<Expression> groupBy, boolean distinct, CloneableList<Principal> from,
			CloneableList<LiteralExpression> fromEntities, boolean allColumns, Expression rownum, Expression offset, boolean forUpdate,
			ExpressionParser parser) {
		super(parser);
		setColumns(columns);
		this.where = where;
		this.having = having;
		setOrderBy(orderBy);
		setGroupBy(groupBy, null);
		this.distinct = distinct;
		Principal source = null;
		for (int i = 0; from != null && i < from.size(); i++) {
			source = source == null ? from.get(i) : source.addJoin(new Binding(JoinType.COMMA, from.get(i), null));
		}
		setSource(source);
		if (fromEntities != null) {
			this.fromEntities = fromEntities;
		}
		this.allColumns = allColumns;
		this.limit = rownum;
		this.offset = offset;
		this.forUpdate = forUpdate;
	}


	public boolean isForUpdate() {
		return forUpdate;
	}


	// the joins of the FROM source
	public ExpressionList<Binding> getJoins() {
		return table == null ? new ExpressionList<Binding>() : table.getJoins();
	}

	// other names of the select list, ORDER BY, OFFSET and DISTINCT
	public ExpressionList<NamedSchemaElement> getSelectItems() {
		return getColumns();
	}

	public void setSelectItems(CloneableList<? extends NamedSchemaElement> columns) {
		setColumns(columns);
	}

	public ExpressionList<NamedSchemaElement> getSelectList() {
		return getColumns();
	}

	public void setSelectList(CloneableList<? extends NamedSchemaElement> columns) {
		setColumns(columns);
	}

	public ExpressionList<OrderByItem> getOrderItems() {
		return getOrderBy();
	}

	public void setOrderItems(CloneableList<OrderByItem> orderBy) {
		setOrderBy(orderBy);
	}

	public Expression getOffsetValue() {
		return getOffset();
	}

	public boolean isDistinctMode() {
		return isDistinct();
	}

	// the filters given on the FROM source
	public CloneableList<Expression> getFilters() {
		return table == null ? new CloneableList<Expression>() : table.getFilters();
	}

	// the tables of FROM (each table of the joins, derived tables as one)
	public ExpressionList<Principal> getTables() {
		return FunctionNames.findSources(this, TreeUtils.DEFAULT_SCOPE);
	}

	// the name of the first table of FROM, null when it reads none
	public String getTableName() {
		ExpressionList<Principal> tables = getTables();
		return tables == null || tables.isEmpty() ? null : tables.get(0).getName();
	}

	// the derived tables of FROM
	public ExpressionList<Principal> getSubqueries() {
		ExpressionList<Principal> list = new ExpressionList<Principal>();
		for (Principal p : getTables()) {
			if (p.getQuery() != null) {
				list.add(p);
			}
		}
		return list;
	}

	// a SELECT is never a set operation itself (see Block)
	public ExpressionList<Block> getUnions() {
		return new ExpressionList<Block>();
	}

	// the window (OVER ...) of the first windowed function of the select list, else null
	public RowSetHolder getWindow() {
		for (NamedSchemaElement c : columns) {
			if (c instanceof FunctionCall && ((FunctionCall) c).getFormatter() != null) {
				return ((FunctionCall) c).getFormatter();
			}
		}
		return null;
	}

	// columns that match no source are an error (not left unbound)
	public boolean isStrictBinding() {
		return strictBinding;
	}


	@Override
	public void accept(QueryVisitor visitor) throws Exception {
		visitor.visitQuery(this);
		if (table != null) {
			visitor.visitTable(table);
		}
		for (NamedSchemaElement column : columns) {
			visitor.visitField(column);
		}
		if (where != null) {
			visitor.visitExpression(where);
		}
		for (OrderByItem item : orderBy) {
			visitor.visitOrder(item);
		}
	}

	@Override
	public Object clone() {
		FromTable copy = new FromTable((ExpressionParser) null);
		copy.copyFrom(this);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		FromTable f = (FromTable) value;
		allColumns = f.allColumns;
		forUpdate = f.forUpdate;
		strictBinding = f.strictBinding;
		fromEntities = (CloneableList<LiteralExpression>) f.fromEntities.clone();
	}
}
