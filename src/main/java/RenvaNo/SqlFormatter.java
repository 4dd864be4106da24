package RenvaNo;

// Writes a syntax tree back as SQL text. Names are quoted by the column resolver when one is set,
// else only when they are not plain words; parameters are written as ? or @name (the resolver's placeholder when set).
public class SqlFormatter {
	private final ExpressionParser dialect;
	private ColumnNameResolver resolver;
	private StringBuilder sql = new StringBuilder();

	public SqlFormatter() {
		this(null);
	}

	public SqlFormatter(ExpressionParser dialect) {
		this.dialect = dialect;
	}

	public static SqlFormatter getInstance() {
		return new SqlFormatter();
	}

	public static SqlFormatter create() {
		return new SqlFormatter();
	}

	public static SqlFormatter create(ExpressionParser dialect) {
		return new SqlFormatter(dialect);
	}

	public static SqlFormatter forDialect(ExpressionParser dialect) {
		return new SqlFormatter(dialect);
	}


	public void setColumnResolver(ColumnNameResolver resolver) {
		this.resolver = resolver;
	}

	public void setResolver(ColumnNameResolver resolver) {
		this.resolver = resolver;
	}

	public void setSettings(ColumnNameResolver resolver) {
		this.resolver = resolver;
	}

	public String getVendorName() {
		return "SQL";
	}

	public SqlFormatter copy() {
		SqlFormatter copy = new SqlFormatter(dialect);
		copy.resolver = resolver;
		return copy;
	}

	public String format(Node node) {
		sql.setLength(0);
		if (node != null) {
			statement(node);
		}
		return sql.toString();
	}

	public String format(Expression expression) {
		sql.setLength(0);
		if (expression != null) {
			expr(expression);
		}
		return sql.toString();
	}

	public void visit(Node node) {
		format(node);
	}

	public void write(SqlNode node) {
		format((Node) node);
	}

	// name TYPE[(precision)] [NOT NULL] [DEFAULT v] [PRIMARY KEY]
	public String formatColumnDefinition(SqlTypeDefinition column) {
		sql.setLength(0);
		columnDefinition(column);
		return sql.toString();
	}

	public String toSql() {
		return sql.toString();
	}

	public String getSql() {
		return sql.toString();
	}

	// a select list: item [AS alias], ...
	public String formatColumns(CloneableList<? extends NamedSchemaElement> columns) {
		sql.setLength(0);
		items(columns, true);
		return sql.toString();
	}

	public String formatColumnList(CloneableList<? extends NamedSchemaElement> columns) {
		return formatColumns(columns);
	}

	public String formatTableName(Principal table) {
		sql.setLength(0);
		tableName(table);
		return sql.toString();
	}

	// statements

	private void statement(Node node) {
		if (node instanceof FromTable) {
			select((FromTable) node);
		} else if (node instanceof Block) {
			Block b = (Block) node;
			queryOperand(b.getLeft(), false);
			sql.append(' ').append(b.getOperator()).append(' ');
			queryOperand(b.getRight(), true);
			tail(b);
		} else if (node instanceof InsertIntoStatement) {
			insert((InsertIntoStatement) node);
		} else if (node instanceof UpdateStatement) {
			sql.append("UPDATE ");
			principal(node.getTable());
			sql.append(" SET ");
			assignments(((UpdateStatement) node).getElements());
			where(" WHERE ", ((UpdateStatement) node).getWhere());
		} else if (node instanceof DeleteStatement) {
			sql.append("DELETE FROM ");
			principal(node.getTable());
			where(" WHERE ", ((DeleteStatement) node).getWhere());
		} else if (node instanceof MergeStatement) {
			merge((MergeStatement) node);
		} else if (node instanceof ExecuteStatement) {
			sql.append("EXEC ");
			tableName(node.getTable());
			String sep = " ";
			for (NamedSchemaElement p : node.getElements()) {
				sql.append(sep);
				sep = ", ";
				if (p.getName() != null) {
					sql.append('@').append(p.getName()).append(" = ");
				}
				expr(p.getBaseType());
			}
		} else if (node instanceof TableAlteration) {
			sql.append("ALTER TABLE ");
			tableName(node.getTable() != null ? node.getTable() : Principal.parse(node.getQualifiedName()).build());
			alter(((TableAlteration) node).getDefinition());
		} else if (node instanceof UseStatement) {
			sql.append("USE ");
			name(((UseStatement) node).getDatabase());
		} else if (node instanceof CommitStatement) {
			sql.append("COMMIT");
			if (((CommitStatement) node).getToken() != null) {
				sql.append(' ').append(((CommitStatement) node).getToken());
			}
		} else if (node instanceof TransactionKeywordStatement) {
			sql.append(((TransactionKeywordStatement) node).getKeyword());
		} else if (node instanceof LoadFolderStatement) {
			sql.append(((LoadFolderStatement) node).getFolderType()).append(" INTO ");
			tableName(node.getTable());
			String sep = " WITH (";
			for (StatementOption o : ((LoadFolderStatement) node).getProjections()) {
				sql.append(sep).append(o.getName()).append(" = ");
				expr(o.getValue());
				sep = ", ";
			}
			sql.append(sep.equals(", ") ? ")" : "");
		} else {
			throw new IllegalArgumentException("Cannot write a " + node.getClass().getSimpleName() + " as SQL.");
		}
	}

	private void select(FromTable q) {
		sql.append("SELECT ");
		if (q.isDistinct()) {
			sql.append("DISTINCT ");
		}
		if (q.getColumns().isEmpty()) {
			sql.append('*');
		}
		items(q.getColumns(), true);
		if (q.getSource() != null) {
			sql.append(" FROM ");
			principal(q.getSource());
		}
		where(" WHERE ", q.getWhere());
		if (!q.getGroupBy().isEmpty()) {
			sql.append(" GROUP BY ");
			list(q.getGroupBy());
			if (q.getGroupByMode() != null) {
				sql.append(" WITH ").append(q.getGroupByMode());
			}
		}
		where(" HAVING ", q.getHaving());
		tail(q);
		if (q.isForUpdate()) {
			sql.append(" FOR UPDATE");
		}
	}

	private void tail(InsertStatement q) {
		String sep = " ORDER BY ";
		for (OrderByItem item : q.getOrderBy()) {
			sql.append(sep);
			sep = ", ";
			expr(item.getExpression());
			if (item.getDirection() == SortDirection.Desc) {
				sql.append(" DESC");
			}
			if (item.getNullOrdering() != null) {
				sql.append(item.getNullOrdering() ? " NULLS FIRST" : " NULLS LAST");
			}
		}
		if (q.getLimit() != null) {
			sql.append(" LIMIT ");
			expr(q.getLimit());
		}
		if (q.getOffset() != null) {
			sql.append(" OFFSET ");
			expr(q.getOffset());
		}
	}

	// a side of a set operation: in parentheses when its ORDER BY / LIMIT or grouping would change meaning
	private void queryOperand(InsertStatement q, boolean right) {
		boolean paren = !q.getOrderBy().isEmpty() || q.getLimit() != null || q.getOffset() != null || right && q instanceof Block;
		sql.append(paren ? "(" : "");
		statement(q);
		sql.append(paren ? ")" : "");
	}

	private void insert(InsertIntoStatement s) {
		sql.append(s instanceof UpsertQuery ? "UPSERT INTO " : "INSERT INTO ");
		tableName(s.getTable());
		if (!s.getElements().isEmpty()) {
			sql.append(" (");
			String sep = "";
			for (NamedSchemaElement c : s.getElements()) {
				sql.append(sep);
				name(c.getName());
				sep = ", ";
			}
			sql.append(')');
		}
		if (s.getSourceQuery() != null) {
			sql.append(' ');
			statement(s.getSourceQuery());
		} else {
			String sep = " VALUES ";
			for (ExpressionList<Expression> row : s.getRows()) {
				sql.append(sep).append('(');
				list(row);
				sql.append(')');
				sep = ", ";
			}
		}
	}

	private void merge(MergeStatement m) {
		sql.append("MERGE INTO ");
		principal(m.getTable());
		sql.append(" USING (");
		statement(m.getSourceQuery());
		sql.append(')');
		where(" ON ", m.getCondition());
		for (QueryClause action : m.getActions()) {
			sql.append(" WHEN MATCHED THEN ").append(action.getKeyword());
			if (action instanceof MergeUpdateClause) {
				sql.append(" SET ");
				assignments(((MergeUpdateClause) action).getElements());
			}
		}
	}

	private void alter(AlterTableAction a) {
		if (a instanceof AddColumnsAction || a instanceof AlterStatementBase) {
			sql.append(a instanceof AlterStatementBase ? " ALTER COLUMN " : a.hasColumnKeyword() ? " ADD COLUMN " : " ADD ");
			sql.append(a.isIfNotExists() ? "IF NOT EXISTS " : "");
			boolean paren = a instanceof AddColumnsAction && a.getColumns().size() > 1;
			sql.append(paren ? "(" : "");
			String sep = "";
			for (Object c : a.getColumns()) {
				sql.append(sep);
				columnDefinition((SqlTypeDefinition) c);
				sep = ", ";
			}
			sql.append(paren ? ")" : "");
		} else if (a instanceof DropColumnsAction) {
			sql.append(" DROP COLUMN ").append(a.isIfExists() ? "IF EXISTS " : "");
			String sep = "";
			for (Object c : a.getColumns()) {
				sql.append(sep);
				name(((SqlTypeDefinition) c).name);
				sep = ", ";
			}
		} else if (a instanceof DropConstraintOp) {
			sql.append(" DROP CONSTRAINT ");
			tableName(((DropConstraintOp) a).getTarget());
		} else if (a instanceof AddConstraintAction) {
			AddConstraintAction c = (AddConstraintAction) a;
			sql.append(" ADD ");
			if (c.getName() != null) {
				sql.append("CONSTRAINT ");
				tableName(c.getName());
				sql.append(' ');
			}
			ConstraintDefinition d = c.getConstraint();
			if (d.getType() == ConstraintType.CHECK) {
				sql.append("CHECK (");
				expr(d.getCheck());
				sql.append(')');
			} else {
				sql.append(d.getType() == ConstraintType.PRIMARY_KEY ? "PRIMARY KEY (" : d.getType() == ConstraintType.UNIQUE ? "UNIQUE (" : "FOREIGN KEY (");
				items(d.getColumns(), false);
				sql.append(')');
			}
		} else if (a instanceof AddForeignKeyAction) {
			AddForeignKeyAction f = (AddForeignKeyAction) a;
			sql.append(" ADD FOREIGN KEY (");
			items(f.getFromColumns(), false);
			sql.append(") REFERENCES ");
			tableName(f.getTable());
			sql.append(" (");
			items(f.getReferences(), false);
			sql.append(')');
		} else if (a instanceof RenameColumnOperation) {
			sql.append(" RENAME COLUMN ");
			name(((RenameColumnOperation) a).getFrom().getName());
			sql.append(" TO ");
			name(((RenameColumnOperation) a).getTo().getName());
		} else if (a instanceof RenameTableOperation) {
			sql.append(" RENAME TO ");
			tableName(((RenameTableOperation) a).getTarget());
		} else {
			throw new IllegalArgumentException("Cannot write a " + a.getClass().getSimpleName() + " as SQL.");
		}
	}

	private void columnDefinition(SqlTypeDefinition c) {
		name(c.name);
		if (!StringUtils.isNullOrEmpty(c.sqlType)) {
			sql.append(' ').append(c.sqlType);
			if (!StringUtils.isNullOrEmpty(c.precision)) {
				sql.append('(').append(c.precision).append(')');
			}
		}
		sql.append(c.nullable ? "" : " NOT NULL");
		if (c.defaultValue != null) {
			sql.append(" DEFAULT ").append(c.defaultValue);
		}
		sql.append(c.primaryKey ? " PRIMARY KEY" : "");
	}

	// table sources

	// a table source and the chain of joins hanging off it
	private void principal(Principal p) {
		source(p);
		for (Binding j = p.getJoin(); j != null; j = j.getSource().getJoin()) {
			if (j.getJoinType() == JoinType.COMMA) {
				sql.append(", ");
			} else {
				sql.append(' ').append(j.getJoinType() == JoinType.NONE ? "" : j.getJoinType().name().replace('_', ' ') + " ");
				for (String hint : j.getOptions()) {
					sql.append(hint).append(' ');
				}
				sql.append("JOIN ");
			}
			source(j.getSource());
			where(" ON ", j.getCondition());
			if (!j.getUsing().isEmpty()) {
				sql.append(" USING (");
				String sep = "";
				for (String c : j.getUsing()) {
					sql.append(sep);
					name(c);
					sep = ", ";
				}
				sql.append(')');
			}
		}
	}

	private void source(Principal p) {
		if (p.getQuery() != null) {
			sql.append('(');
			statement(p.getQuery());
			sql.append(')');
		} else if (p.getNested() != null) {
			sql.append('(');
			principal(p.getNested());
			sql.append(')');
		} else {
			tableName(p);
		}
		SyncSpec pivot = p.getSyncSpec();
		if (pivot != null) {
			if (!StringUtils.isNullOrEmpty(pivot.getSourceAlias())) {
				sql.append(" AS ");
				name(pivot.getSourceAlias());
			}
			sql.append(' ').append(pivot.getType()).append(" (");
			expr(pivot.getSource());
			sql.append(" FOR ");
			expr(pivot.getColumn());
			sql.append(" IN (");
			list(java.util.Arrays.asList(pivot.getValues()));
			sql.append("))");
		}
		if (p.getRole() != null) {
			sql.append(' ').append(p.getRole().getText());
		}
		if (p.getAlias() != null && (p.getName() != null || p.isSubquery())) {
			sql.append(" AS ");
			name(p.getAlias());
		}
		if (!p.getHints().isEmpty()) {
			sql.append(" WITH (").append(String.join(", ", p.getHints())).append(')');
		}
	}

	// the table of a column as the query names it: its alias, else its name
	private void qualifier(Principal p) {
		if (p.getAlias() != null) {
			name(p.getAlias());
		} else {
			tableName(p);
		}
	}

	private void tableName(Principal p) {
		if (p.getName() == null) {
			name(p.getAlias());
			return;
		}
		for (String part : new String[] { p.getCatalog(), p.getSchema() }) {
			if (part != null) {
				name(part);
				sql.append('.');
			}
		}
		name(p.getName());
	}

	private void name(String name) {
		if (resolver != null) {
			sql.append(resolver.resolve(name));
		} else if (name.matches("[#@]{0,2}[A-Za-z_][A-Za-z0-9_$#@]*")) {
			sql.append(name);
		} else {
			sql.append(ColumnNameResolver.DEFAULT.resolve(name));
		}
	}

	// expressions

	private void where(String keyword, Expression condition) {
		if (condition != null) {
			sql.append(keyword).append(condition instanceof ParenExpression ? "EXISTS " : "");
			expr(condition);
		}
	}

	private void items(Iterable<? extends NamedSchemaElement> items, boolean aliases) {
		String sep = "";
		for (NamedSchemaElement e : items) {
			sql.append(sep);
			sep = ", ";
			if (e.getExpression() != null) {
				expr(e.getExpression());
			} else {
				expr(e);
			}
			if (aliases && e.hasAlias() && !(e instanceof IdExpression)) {
				sql.append(" AS ");
				name(e.getAlias());
			}
		}
	}

	private void assignments(Iterable<? extends NamedSchemaElement> items) {
		String sep = "";
		for (NamedSchemaElement e : items) {
			sql.append(sep);
			sep = ", ";
			name(e.getName());
			sql.append(" = ");
			expr(e.getBaseType());
		}
	}

	private void list(Iterable<? extends Expression> items) {
		String sep = "";
		for (Expression e : items) {
			sql.append(sep);
			sep = ", ";
			expr(e);
		}
	}

	private void expr(Expression e) {
		if (e instanceof WildcardExpression) {
			WildcardExpression w = (WildcardExpression) e;
			if (w instanceof LiteralExpression || !w.hasName()) {
				if (w.hasValue() || w instanceof LiteralExpression) {
					literal(w.getValue());
				} else {
					sql.append(resolver != null ? w.render(resolver) : "?");
				}
			} else {
				sql.append(resolver != null ? w.render(resolver) : w.getName());
			}
		} else if (e instanceof IdExpression) {
			if (((IdExpression) e).getParent() != null) {
				qualifier(((IdExpression) e).getParent());
				sql.append('.');
			}
			sql.append('*');
		} else if (e instanceof FunctionCall) {
			function((FunctionCall) e);
		} else if (e instanceof ColumnNode) {
			if (((ColumnNode) e).getParent() != null) {
				qualifier(((ColumnNode) e).getParent());
				sql.append('.');
			}
			name(((ColumnNode) e).getName());
		} else if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null) {
			expr(((QueryElement) e).getExpression());
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			operand(b.getLeft(), precedence(b), false);
			sql.append(' ').append(b.getOperator().getSymbol()).append(' ');
			operand(b.getRight(), precedence(b), true);
		} else if (e instanceof ConcatExpression) {
			String sep = "";
			for (Expression o : ((ConcatExpression) e).getOperands()) {
				sql.append(sep);
				sep = " || ";
				operand(o, 3, false);
			}
		} else if (e instanceof ComparisonPredicate) {
			comparison((ComparisonPredicate) e);
		} else if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			logical(b.getLeft(), b.getOperator());
			sql.append(b.getOperator() == LogicalOperator.Or ? " OR " : " AND ");
			logical(b.getRight(), b.getOperator());
		} else if (e instanceof NotExpression) {
			sql.append("NOT ");
			logical(((NotExpression) e).getOperand(), null);
		} else if (e instanceof InExpression) {
			expr(((InExpression) e).getExpression());
			sql.append(" IN ");
			subquery(((InExpression) e).getTarget());
		} else if (e instanceof ParenExpression) {
			subquery(e);
		} else if (e instanceof ConditionalNode) {
			sql.append("CASE");
			Expression c = e;
			while (c instanceof ConditionalNode) {
				ConditionalNode n = (ConditionalNode) c;
				sql.append(" WHEN ").append(n.getChild() instanceof ParenExpression ? "EXISTS " : "");
				expr(n.getChild());
				sql.append(" THEN ");
				expr(n.getLeftOperand().getExpression());
				c = n.getRightOperand() == null ? null : n.getRightOperand().getExpression();
			}
			if (c != null) {
				sql.append(" ELSE ");
				expr(c);
			}
			sql.append(" END");
		} else if (e instanceof DistinctArgument) {
			sql.append("DISTINCT ");
			expr(((DistinctArgument) e).getExpression());
		} else {
			throw new IllegalArgumentException("Cannot write a " + e.getClass().getSimpleName() + " as SQL.");
		}
	}

	private void literal(TypedValue v) {
		if (v.isNull()) {
			sql.append("NULL");
		} else if (v.getType() == DataType.STRING) {
			sql.append('\'').append(v.format("").replace("'", "''")).append('\'');
		} else {
			sql.append(v.format(""));
		}
	}

	private void function(FunctionCall f) {
		sql.append(f.getName()).append('(');
		if ("CAST".equalsIgnoreCase(f.getName()) && f.getArguments().size() == 2 && f.getArguments().get(1) instanceof LiteralExpression) {
			expr(f.getArguments().get(0));
			sql.append(" AS ").append(((LiteralExpression) f.getArguments().get(1)).getValue().format(""));
		} else {
			list(f.getArguments());
		}
		sql.append(')');
		RowSetHolder w = f.getFormatter();
		if (w != null) {
			sql.append(" OVER (");
			if (!w.getConditionList().isEmpty()) {
				sql.append("PARTITION BY ");
				list(w.getConditionList());
			}
			String sep = w.getConditionList().isEmpty() ? "ORDER BY " : " ORDER BY ";
			for (OrderByItem item : w.getColumnList()) {
				sql.append(sep);
				sep = ", ";
				expr(item.getExpression());
				sql.append(item.getDirection() == SortDirection.Desc ? " DESC" : "");
			}
			if (w.getOrderBy() != null) {
				sql.append(' ').append(w.getOrderBy().getFrame());
			}
			sql.append(')');
		}
	}

	private void comparison(ComparisonPredicate c) {
		FilterOperator op = c.getOperator();
		boolean not = c.isNegated() && (op == FilterOperator.LIKE || op == FilterOperator.IN);
		if (c.isNegated() && !not) {
			sql.append("NOT ");
		}
		operand(c.getLeft(), 0, false);
		if (op == FilterOperator.TRUE || op == FilterOperator.FALSE) {
			sql.append(" IS ").append(op);
			return;
		}
		sql.append(' ').append(not ? "NOT " : "").append(c.getOperatorName());
		String q = c.getQuantifier();
		if (q != null && (q.equalsIgnoreCase("ALL") || q.equalsIgnoreCase("ANY") || q.equalsIgnoreCase("SOME"))) {
			sql.append(' ').append(q.toUpperCase());
		}
		sql.append(' ');
		if ((op == FilterOperator.IN || op == FilterOperator.NOT_IN) && c.getRight() instanceof ConcatExpression) {
			sql.append('(');
			list(java.util.Arrays.asList(((ConcatExpression) c.getRight()).getOperands()));
			sql.append(')');
		} else if (c.getRight() instanceof ParenExpression) {
			subquery(c.getRight());
		} else {
			operand(c.getRight(), 0, false);
		}
	}

	private void subquery(Expression e) {
		sql.append('(');
		if (e instanceof ParenExpression) {
			statement(((ParenExpression) e).getInner());
		} else {
			expr(e);
		}
		sql.append(')');
	}

	// a side of AND / OR / NOT: OR under AND, and AND / OR under NOT, in parentheses
	private void logical(Expression e, LogicalOperator parent) {
		boolean paren = e instanceof BetweenExpression && (parent == null || parent == LogicalOperator.And && ((BetweenExpression) e).getOperator() == LogicalOperator.Or);
		sql.append(paren ? "(" : e instanceof ParenExpression ? "EXISTS " : "");
		expr(e);
		sql.append(paren ? ")" : "");
	}

	// operator precedence: * / % 2, + - 1, || 0 (its operands are written in parentheses unless simple); anything else binds tighter
	private static int precedence(Expression e) {
		if (e instanceof BinaryExpression) {
			ArithmeticOperator op = ((BinaryExpression) e).getOperator();
			return op == ArithmeticOperator.PLUS || op == ArithmeticOperator.MINUS ? 1 : 2;
		}
		return e instanceof ConcatExpression ? 0 : 9;
	}

	private void operand(Expression e, int parent, boolean right) {
		int p = precedence(e);
		boolean paren = p < parent || right && p == parent || e instanceof AbstractQueryTask;
		sql.append(paren ? "(" : "");
		expr(e);
		sql.append(paren ? ")" : "");
	}
}
