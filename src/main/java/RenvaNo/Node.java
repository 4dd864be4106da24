package RenvaNo;

// Base of every parsed statement. The parser builds (parser = the ExpressionParser in use; expressions: see Expression.java):
//  SELECT: new FromTable(parser) + setDistinct, setColumns(ExpressionList), setSource, setWhere, setGroupBy(list, null), setHaving, setOrderBy(list of
//    new OrderByItem(e, SortDirection.Asc|Desc[, nullsFirst or null, false])), setLimit, setOffset. Without FROM the source is null.
//  FROM a [AS x] JOIN b ON c ...: Principal.parse("[cat].[schema].a").alias("x").build().addJoin(new Binding(JoinType.INNER, b, c[, using, hints])) for
//    each join in order (a, b: JoinType.COMMA); derived table: Principal.named(null).alias(x).feature(query).build(); (a JOIN b): .nestedTable(a)
//  UNION [ALL] / EXCEPT / INTERSECT: new Block(parser, left, "UNION ALL", right), left-deep; then setOrderBy / setLimit on the Block.
//  INSERT INTO t (c, ..) VALUES (..), (..) | query: new InsertIntoStatement(parser) + setTarget, setElements(ColumnNodes), addRow(ExpressionList) | setSource;
//    UPSERT: new UpsertQuery(parser), the same.  UPDATE t SET c = v, .. WHERE ..: new UpdateStatement(parser) + setTarget, setElements(list of
//    new ColumnNode(null, c, c, v, false)), setWhere.  DELETE FROM t WHERE ..: new DeleteStatement(parser) + setTarget, setWhere.
//  EXEC[UTE] p @a = 1, ..: new ExecuteStatement(parser) + setTarget(Principal of p) + addParameter("a" or null when positional, value).
//  ALTER TABLE, USE, COMMIT, BEGIN.., LOAD FOLDER: the nodes that read their own syntax (TableAlteration, UseStatement, ...).
public abstract class Node implements Duplicable, JoinConstraint {
	protected ExpressionParser parser;
	protected String tableName;
	protected Principal table;
	protected String qualifiedTableName;

	protected Node(ExpressionParser parser) {
		this.parser = parser;
	}

	public ExpressionParser getParser() {
		return parser;
	}

	public SqlDialect getType() {
		return SqlDialect.UNKNOWN;
	}

	public String getTableName() {
		return tableName != null ? tableName : table != null ? table.getName() : null;
	}

	public void setName(String name) {
		setTableRef(name == null ? null : Principal.parse(name).build());
	}

	// the table the statement works on (the FROM source of a query)
	public Principal getTable() {
		return table;
	}

	public void setTable(Principal table) {
		setTableRef(table);
	}

	public Principal getTableRef() {
		return table;
	}

	public void setTableRef(Principal table) {
		this.table = table;
		this.tableName = table == null ? null : table.getName();
		this.qualifiedTableName = table == null ? null : table.getFullName();
	}

	public Principal getTarget() {
		return table;
	}

	// the table result sets resolve unqualified columns against
	public Principal getPrincipal() {
		return table;
	}

	// the select list as the query elements a result set reads
	@SuppressWarnings("unchecked")
	public ExpressionList<QueryElement> getExpressions() {
		return ExpressionList.of((CloneableList<QueryElement>) (CloneableList<?>) getElements());
	}

	public void setTarget(Principal table) {
		setTableRef(table);
	}

	public String getQualifiedName() {
		return qualifiedTableName != null ? qualifiedTableName : getTableName();
	}

	// the named elements of the statement (select list, SET list, insert columns)
	public CloneableList<? extends NamedSchemaElement> getElements() {
		return new CloneableList<NamedSchemaElement>();
	}

	// statements without an element list ignore it
	public void setElements(CloneableList<? extends NamedSchemaElement> elements) {
	}

	// the named elements as query elements (SET list, insert columns, select list)
	public ExpressionList<QueryElement> getFields() {
		return getExpressions();
	}

	// the WHERE clause (null for statements without one)
	public AbstractQueryTask getWhere() {
		return null;
	}

	// the AND-ed parts of the WHERE clause
	public CloneableList<Expression> getConditions() {
		CloneableList<Expression> list = new CloneableList<Expression>();
		addConjuncts(getWhere(), list);
		return list;
	}

	private static void addConjuncts(Expression e, CloneableList<Expression> list) {
		if (e instanceof BetweenExpression && ((BetweenExpression) e).getOperator() == LogicalOperator.And) {
			addConjuncts(((BetweenExpression) e).getLeft(), list);
			addConjuncts(((BetweenExpression) e).getRight(), list);
		} else if (e != null) {
			list.add(e);
		}
	}

	// the derived tables of the statement's FROM: their aliases name no stored table
	public CloneableList<Principal> getSources() {
		CloneableList<Principal> list = new CloneableList<Principal>();
		for (Principal p : FunctionNames.findSources(this, TreeUtils.DEFAULT_SCOPE)) {
			if (p.getQuery() != null && p.getAlias() != null) {
				list.add(p);
			}
		}
		return list;
	}

	// the item of the select list with the given name, qualified by the table alias or name when given
	public NamedSchemaElement findSelectItem(String table, String name) {
		for (NamedSchemaElement e : getElements()) {
			Principal p = e.getParent();
			boolean sameTable = table == null || p == null || table.equalsIgnoreCase(p.getAlias()) || table.equalsIgnoreCase(p.getName());
			if (sameTable && (name.equalsIgnoreCase(e.getName()) || name.equalsIgnoreCase(e.getAlias()))) {
				return e;
			}
		}
		return null;
	}

	public void accept(QueryVisitor visitor) throws Exception {
		visitor.visitQuery(this);
	}

	public void execute(QueryVisitor visitor) throws Exception {
		accept(visitor);
	}

	public void check(QueryVisitor visitor) throws Exception {
		accept(visitor);
	}

	protected void copyFrom(Node value) {
		parser = value.parser;
		tableName = value.tableName;
		table = value.table == null ? null : (Principal) value.table.clone();
		qualifiedTableName = value.qualifiedTableName;
	}

	public abstract Object clone();

	// the statement as SQL text
	public String getText() {
		return SqlFormatter.getInstance().format(this);
	}

	public String toSql() {
		return getText();
	}
}
