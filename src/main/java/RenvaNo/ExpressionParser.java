package RenvaNo;

// The SQL grammar (recursive descent over a TokenStream, building the syntax tree) and the dialect hooks
// a database overrides: identifiers, column definitions, ALTER actions and the SQL it writes.
public class ExpressionParser
{
	static final ExpressionParser DEFAULT = new ExpressionParser();

	// ---- dialect hooks ----

	public String toIdentifier(Token token)
	{
		return token.value;
	}

	public String quoteIdentifier(String identifier, String openQuote, String closeQuote)
	{
		if (StringUtils.isEmpty(identifier))
			return identifier;
		String open = openQuote == null ? "\"" : openQuote, close = closeQuote == null ? "\"" : closeQuote;
		return open + (close.isEmpty() ? identifier : StringUtils.replace(identifier, close, close + close)) + close;
	}

	// a dialect's own ALTER TABLE action, or null for the built-in grammar
	public AlterAction parseCustomAlterAction(TokenStream stream) throws Exception
	{
		return parseColumnAction(stream);
	}

	public AlterAction parseColumnAction(TokenStream stream) throws Exception
	{
		return null;
	}

	// name type[(precision)] [NOT NULL|NULL] [DEFAULT value] [PRIMARY KEY] [IDENTITY|AUTO_INCREMENT] [COLLATE c] [COMMENT 'c']
	public SqlTypeDefinition parseColumnDefinition(TokenStream in) throws Exception
	{
		SqlTypeDefinition c = new SqlTypeDefinition();
		c.name = name(in);
		if (in.peek().kind == Token.WORD && !in.peek().isTerminator())
		{
			c.sqlType = in.next().text.toUpperCase();
			if (in.peek().is("("))
			{
				int start = in.next().offset + 1;
				while (!in.peek().is(")") && !in.isAtEnd())
					in.next();
				c.precision = in.getText().substring(start, in.expect(")").offset).replace(" ", "");
			}
		}
		while (true)
		{
			Token t = in.peek();
			if (t.isKeyword("NOT")) { in.next(); in.expect("NULL"); c.nullable = false; }
			else if (t.isKeyword("NULL")) { in.next(); c.nullable = true; }
			else if (t.isKeyword("DEFAULT"))
			{
				in.next();
				int start = in.peek().offset;
				Token v = in.next();
				if ((v.is("-") || v.is("+")) && !in.isAtEnd())
					v = in.next();
				for (int depth = v.is("(") ? 1 : 0; !in.peek().isEof() && (depth > 0 || in.peek().is("(")); )
				{
					Token p = in.next();
					depth += p.is("(") ? 1 : p.is(")") ? -1 : 0;
				}
				String text = in.getText().substring(start, in.getPosition()).trim();
				boolean single = text.equals(v.text);
				c.defaultValue = single ? v.text : text;
				c.rawValue = single ? v.value : text;
			}
			else if (t.isKeyword("PRIMARY")) { in.next(); in.expect("KEY"); c.primaryKey = true; }
			else if (t.isKeyword("IDENTITY") || t.isKeyword("AUTO_INCREMENT")) { in.next(); c.identity = true; }
			else if (t.isKeyword("COLLATE")) { in.next(); c.collation = in.next().text; }
			else if (t.isKeyword("COMMENT")) { in.next(); c.comment = in.next().value; }
			else return c;
		}
	}

	public String getColumnActionSql(AlterAction action) throws Exception
	{
		if (!(action instanceof AlterTableAction))
			throw new ServiceException("ExpressionParser", "The action " + action.getClass().getSimpleName() + " cannot be written as SQL.");
		TableAlteration alter = new TableAlteration(false, (AlterTableAction) action);
		alter.setName("T");
		return SqlFormatter.forDialect(this).format(alter).substring("ALTER TABLE T".length());
	}

	public String getExpressionSql(Expression expr) throws Exception
	{
		return SqlFormatter.forDialect(this).format(expr);
	}

	public String getQuerySql(Feature query) throws Exception
	{
		return SqlFormatter.forDialect(this).format(query);
	}

	// ---- statements ----

	static ExpressionParser of(Node node)
	{
		return node != null && node.getParser() != null ? node.getParser() : DEFAULT;
	}

	public static Expression parseExpression(TokenStream in, Node node) throws Exception
	{
		return of(node).expression(in);
	}

	// one statement, up to an optional ';' at the end of the text
	public Node parseStatement(TokenStream in) throws Exception
	{
		Token t = in.peek();
		Node node;
		boolean rest = false;
		if (t.isKeyword("SELECT") || t.is("("))
			node = query(in);
		else if (t.isKeyword("INSERT") || t.isKeyword("UPSERT"))
			node = insert(in);
		else if (t.isKeyword("UPDATE"))
			node = update(in);
		else if (t.isKeyword("DELETE"))
			node = delete(in);
		else if (t.isKeyword("MERGE"))
			node = merge(in);
		else if (t.isKeyword("EXEC") || t.isKeyword("EXECUTE") || t.isKeyword("CALL"))
			node = execute(in);
		else if (t.isKeyword("ALTER"))
		{
			in.next();
			node = new TableAlteration(in, this);
		}
		else if (t.isKeyword("USE"))
			node = new UseStatement(in, this);
		else if (t.isKeyword("COMMIT"))
			node = new CommitStatement(in, this);
		else if (t.isKeyword("BEGIN") || t.isKeyword("ROLLBACK") || t.isKeyword("LOCK") || t.isKeyword("UNLOCK") || t.isKeyword("END") || t.isKeyword("TRANSACTION"))
		{
			node = new TransactionKeywordStatement(in, this);
			rest = true;
		}
		else if (t.isKeyword("LOADFOLDER"))
		{
			node = new LoadFolderStatement(in, this);
			if (in.peek().is(")"))
				in.next();
		}
		else
			throw in.error(t.isEof() ? "The statement is empty." : "Unexpected " + TokenStream.describe(t) + " at the start of a statement.");
		while (rest && !in.isAtEnd() && !in.peek().is(";"))
			in.next();
		if (in.peek().is(";"))
			in.next();
		if (!in.isAtEnd())
			throw in.error("Unexpected " + TokenStream.describe(in.peek()) + ".");
		return node;
	}

	// query [UNION [ALL] | EXCEPT | INTERSECT query]... [ORDER BY ...] [LIMIT n [OFFSET m] | LIMIT m, n] [OFFSET m]
	Feature query(TokenStream in) throws Exception
	{
		Feature q = queryTerm(in);
		while (in.peek().isKeyword("UNION") || in.peek().isKeyword("EXCEPT") || in.peek().isKeyword("INTERSECT"))
		{
			String op = in.next().text.toUpperCase();
			if (in.peek().isKeyword("ALL"))
				op += " " + in.next().text.toUpperCase();
			q = new Block(this, q, op, queryTerm(in));
		}
		if (in.peek().isKeyword("ORDER"))
			q.setOrderBy(orderItems(in));
		if (accept(in, "LIMIT"))
		{
			Expression first = expression(in);
			if (accept(in, ","))
			{
				q.setOffset(first);
				first = expression(in);
			}
			q.setLimit(first);
		}
		if (accept(in, "OFFSET"))
		{
			q.setOffset(expression(in));
			if (in.peek().isKeyword("ROWS") || in.peek().isKeyword("ROW"))
				in.next();
		}
		return q;
	}

	private Feature queryTerm(TokenStream in) throws Exception
	{
		if (accept(in, "("))
		{
			Feature q = query(in);
			in.expect(")");
			return q;
		}
		return select(in);
	}

	// SELECT [DISTINCT|ALL] [TOP n] items [FROM sources] [WHERE c] [GROUP BY list] [HAVING c]
	private FromTable select(TokenStream in) throws Exception
	{
		in.expect("SELECT");
		FromTable q = new FromTable(this);
		if (accept(in, "DISTINCT"))
			q.setDistinct(true);
		else
			accept(in, "ALL");
		if (accept(in, "TOP"))
			q.setLimit(primary(in));
		q.setColumns(selectList(in));
		if (accept(in, "FROM"))
			q.setSource(sources(in, q));
		if (accept(in, "WHERE"))
			q.setWhere(condition(in));
		if (in.peek().isKeyword("GROUP"))
		{
			in.next();
			in.expect("BY");
			CloneableList<Expression> list = new CloneableList<Expression>();
			do
				list.add(expression(in));
			while (accept(in, ","));
			q.setGroupBy(list, null);
		}
		if (accept(in, "HAVING"))
			q.setHaving(condition(in));
		return q;
	}

	CloneableList<NamedSchemaElement> selectList(TokenStream in) throws Exception
	{
		CloneableList<NamedSchemaElement> items = new CloneableList<NamedSchemaElement>();
		do
			items.add(selectItem(in));
		while (accept(in, ","));
		return items;
	}

	// * | t.* | expression [[AS] alias]
	private NamedSchemaElement selectItem(TokenStream in) throws Exception
	{
		if (accept(in, "*"))
			return new IdExpression(null);
		int start = in.peek().offset;
		Expression e = expression(in);
		if (e instanceof IdExpression)
			return (IdExpression) e;
		String alias = null;
		if (accept(in, "AS"))
		{
			Token t = in.next();
			if (!t.isName() && t.kind != Token.STRING && t.kind != Token.WORD)
				throw in.error(t, "An alias is expected after AS.");
			alias = toIdentifier(t);
		}
		else if (in.peek().isName() || in.peek().kind == Token.STRING) // MySQL's SELECT x 'alias'
			alias = toIdentifier(in.next());
		if (e instanceof ColumnReference)
		{
			ColumnReference c = (ColumnReference) e;
			return alias == null ? c : new ColumnReference(c.getParent(), c.getName(), alias);
		}
		if (e instanceof ExpressionColumn)
		{
			ExpressionColumn f = (ExpressionColumn) e;
			return alias == null ? f : new ExpressionColumn(f.getName(), alias, f.getArguments(), true, f.getFormatter());
		}
		String title = alias != null ? alias : in.getText().substring(start, in.getPosition()).trim();
		return QueryElement.of(title, e, alias != null);
	}

	// source [, source | [INNER|LEFT|RIGHT|FULL [OUTER]|CROSS] JOIN source [ON c | USING (cols)]]...
	Principal sources(TokenStream in, FromTable query) throws Exception
	{
		Principal first = tableSource(in, query);
		while (true)
		{
			JoinType type;
			Token t = in.peek();
			if (accept(in, ","))
				type = JoinType.COMMA;
			else if (t.isKeyword("JOIN") || t.isKeyword("INNER") || t.isKeyword("CROSS"))
				type = in.next().isKeyword("CROSS") ? JoinType.CROSS : JoinType.INNER;
			else if (t.isKeyword("LEFT") || t.isKeyword("RIGHT") || t.isKeyword("FULL"))
			{
				type = JoinType.valueOf(in.next().text.toUpperCase());
				accept(in, "OUTER");
			}
			else
				return first;
			if (type != JoinType.COMMA && !t.isKeyword("JOIN"))
				in.expect("JOIN");
			Principal source = tableSource(in, query);
			AbstractQueryTask on = null;
			CloneableList<String> using = null;
			if (accept(in, "ON"))
				on = condition(in);
			else if (accept(in, "USING"))
			{
				in.expect("(");
				using = new CloneableList<String>();
				do
					using.add(name(in));
				while (accept(in, ","));
				in.expect(")");
			}
			first = first.addJoin(new Binding(type, source, on, using, null));
		}
	}

	// [cat.][schema.]name [[AS] alias] | (query) [[AS] alias] | (joined sources) [[AS] alias]; then PIVOT/UNPIVOT
	private Principal tableSource(TokenStream in, FromTable query) throws Exception
	{
		Principal.Builder b;
		if (accept(in, "("))
		{
			if (in.peek().isKeyword("SELECT") || in.peek().is("("))
				b = Principal.named(null).feature(query(in)).alias("NESTED_QUERY");
			else
				b = Principal.named(null).nestedTable(sources(in, query));
			in.expect(")");
		}
		else
			b = tableName(in);
		String alias = alias(in);
		if (alias != null)
			b.alias(alias);
		Principal p = b.build();
		if (in.peek().isKeyword("PIVOT") || in.peek().isKeyword("UNPIVOT"))
		{
			p = new PivotParser().parsePivot(p, query, in, this);
			if ((alias = alias(in)) != null) // PivotParser reads an alias without AS
				p = Principal.toBuilder(p).alias(alias).build();
		}
		return p;
	}

	private String alias(TokenStream in)
	{
		if (accept(in, "AS"))
		{
			Token t = in.next();
			if (t.kind != Token.WORD && t.kind != Token.QUOTED)
				throw in.error(t, "An alias is expected after AS.");
			return toIdentifier(t);
		}
		return in.peek().isName() ? toIdentifier(in.next()) : null;
	}

	// a dotted name of up to three parts: [catalog.][schema.]name
	Principal.Builder tableName(TokenStream in)
	{
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		do
			parts.add(name(in));
		while (accept(in, "."));
		int n = parts.size();
		if (n > 3)
			throw in.error("A table name has at most three parts.");
		return Principal.of(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
	}

	String name(TokenStream in)
	{
		Token t = in.next();
		if (t.kind != Token.WORD && t.kind != Token.QUOTED || t.kind == Token.WORD && Token.RESERVED.contains(t.text.toUpperCase()))
			throw in.error(t, "A name is expected, found " + TokenStream.describe(t) + ".");
		return toIdentifier(t);
	}

	// INSERT|UPSERT [INTO] table [(columns)] VALUES (..), (..) | query
	private InsertIntoStatement insert(TokenStream in) throws Exception
	{
		InsertIntoStatement s = in.next().isKeyword("UPSERT") ? new UpsertQuery(this) : new InsertIntoStatement(this);
		accept(in, "INTO");
		s.setTarget(tableName(in).build());
		if (in.peek().is("(") && !in.peek(1).isKeyword("SELECT"))
		{
			in.next();
			s.setElements(columnList(in));
			in.expect(")");
		}
		if (accept(in, "VALUES"))
		{
			do
			{
				in.expect("(");
				ExpressionList<Expression> row = new ExpressionList<Expression>();
				do
					row.add(expression(in));
				while (accept(in, ","));
				in.expect(")");
				s.addRow(row);
			}
			while (accept(in, ","));
		}
		else if (in.peek().isKeyword("SELECT") || in.peek().is("("))
			s.setSource(query(in));
		else
			throw in.error("VALUES or SELECT is expected, found " + TokenStream.describe(in.peek()) + ".");
		return s;
	}

	CloneableList<NamedSchemaElement> columnList(TokenStream in)
	{
		CloneableList<NamedSchemaElement> list = new CloneableList<NamedSchemaElement>();
		do
			list.add(new ColumnNode(name(in)));
		while (accept(in, ","));
		return list;
	}

	// UPDATE table SET column = value, ... [WHERE c]
	private UpdateStatement update(TokenStream in) throws Exception
	{
		in.expect("UPDATE");
		UpdateStatement s = new UpdateStatement(this);
		s.setTarget(tableName(in).build());
		in.expect("SET");
		CloneableList<NamedSchemaElement> set = new CloneableList<NamedSchemaElement>();
		do
		{
			String column = name(in);
			while (accept(in, "."))
				column = name(in);
			in.expect("=");
			set.add(new ColumnNode(null, column, column, expression(in), false));
		}
		while (accept(in, ","));
		s.setElements(set);
		if (accept(in, "WHERE"))
			s.setWhere(condition(in));
		return s;
	}

	// DELETE [FROM] table [WHERE c]
	private DeleteStatement delete(TokenStream in) throws Exception
	{
		in.expect("DELETE");
		accept(in, "FROM");
		DeleteStatement s = new DeleteStatement(this);
		s.setTarget(tableName(in).build());
		if (accept(in, "WHERE"))
			s.setWhere(condition(in));
		return s;
	}

	// MERGE INTO table USING (query) [ON c] [WHEN MATCHED THEN DELETE] (as SqlFormatter writes DeleteQueryOperation's statement)
	private MergeStatement merge(TokenStream in) throws Exception
	{
		in.expect("MERGE");
		accept(in, "INTO");
		MergeStatement s = new MergeStatement(this);
		s.setTarget(tableName(in).build());
		in.expect("USING");
		s.setSource(query(in));
		if (accept(in, "ON"))
			s.setCondition(condition(in));
		while (accept(in, "WHEN"))
		{
			in.expect("MATCHED");
			in.expect("THEN");
			in.expect("DELETE");
			s.getActions().add(new MergeDeleteOperation());
		}
		return s;
	}

	// EXEC[UTE]|CALL procedure [(] [@name =] value, ... [)]
	private ExecuteStatement execute(TokenStream in) throws Exception
	{
		in.next();
		ExecuteStatement s = new ExecuteStatement(this);
		s.setTarget(tableName(in).build());
		boolean paren = accept(in, "(");
		if (!in.isAtEnd() && !in.peek().is(";") && !in.peek().is(")"))
		{
			do
			{
				String param = null;
				Token t = in.peek();
				if ((t.kind == Token.PARAMETER || t.kind == Token.WORD) && in.peek(1).is("="))
				{
					in.next();
					in.next();
					param = t.kind == Token.PARAMETER ? t.text.substring(1) : t.text;
				}
				s.addParameter(param, expression(in));
			}
			while (accept(in, ","));
		}
		if (paren)
			in.expect(")");
		return s;
	}

	// ---- expressions ----

	// a search condition (WHERE, HAVING, ON)
	AbstractQueryTask condition(TokenStream in) throws Exception
	{
		Token at = in.peek();
		Expression e = expression(in);
		if (e instanceof FunctionCall)
			e = new ComparisonPredicate(e, FilterOperator.EQUAL, new LiteralExpression(DataType.BOOLEAN, "TRUE")); // a condition function (SUBSTRINGOF)
		if (!(e instanceof AbstractQueryTask))
			throw in.error(at, "A condition is expected, found " + TokenStream.describe(at) + ".");
		return (AbstractQueryTask) e;
	}

	Expression expression(TokenStream in) throws Exception
	{
		Expression e = and(in);
		while (accept(in, "OR"))
			e = new BetweenExpression(e, LogicalOperator.Or, and(in));
		return e;
	}

	private Expression and(TokenStream in) throws Exception
	{
		Expression e = not(in);
		while (accept(in, "AND"))
			e = new BetweenExpression(e, LogicalOperator.And, not(in));
		return e;
	}

	private Expression not(TokenStream in) throws Exception
	{
		if (accept(in, "NOT"))
			return new NotExpression(not(in));
		return predicate(in);
	}

	// EXISTS (query) | a op b | a op ALL|ANY|SOME (query) | a IS [NOT] NULL | a IS [NOT] DISTINCT FROM b | a [NOT] IN (...) | a [NOT] BETWEEN x AND y | a [NOT] LIKE b
	private Expression predicate(TokenStream in) throws Exception
	{
		if (accept(in, "EXISTS"))
		{
			in.expect("(");
			Feature q = query(in);
			in.expect(")");
			return new ParenExpression(q);
		}
		Expression left = additive(in);
		Token t = in.peek();
		FilterOperator op = comparison(t.text);
		if (op != null && t.kind == Token.SYMBOL)
		{
			in.next();
			Token q = in.peek();
			if ((q.isKeyword("ALL") || q.isKeyword("ANY") || q.isKeyword("SOME")) && in.peek(1).is("("))
			{
				in.next();
				in.next();
				Feature sub = query(in);
				in.expect(")");
				return new ComparisonPredicate(left, op, q.text.toUpperCase(), new ParenExpression(sub));
			}
			return new ComparisonPredicate(left, op, additive(in));
		}
		if (accept(in, "IS"))
		{
			op = accept(in, "NOT") ? FilterOperator.IS_NOT : FilterOperator.IS;
			if (accept(in, "DISTINCT"))
			{
				in.expect("FROM");
				return new ComparisonPredicate(left, op == FilterOperator.IS ? FilterOperator.DISTINCT_FROM : FilterOperator.NOT_DISTINCT_FROM, additive(in));
			}
			return new ComparisonPredicate(left, op, primary(in));
		}
		boolean negated = accept(in, "NOT");
		if (accept(in, "IN"))
		{
			in.expect("(");
			if (in.peek().isKeyword("SELECT"))
			{
				Feature q = query(in);
				in.expect(")");
				Expression in2 = new InExpression(left, new ParenExpression(q));
				return negated ? new NotExpression(in2) : in2;
			}
			java.util.ArrayList<Expression> values = new java.util.ArrayList<Expression>();
			do
				values.add(expression(in));
			while (accept(in, ","));
			in.expect(")");
			return new ComparisonPredicate(left, negated ? FilterOperator.NOT_IN : FilterOperator.IN, new ConcatExpression(values.toArray(new Expression[0])));
		}
		if (accept(in, "BETWEEN"))
		{
			Expression lower = additive(in);
			in.expect("AND");
			Expression between = new BetweenExpression(new ComparisonPredicate(left, FilterOperator.BIGGER_EQUAL, lower), LogicalOperator.And,
				new ComparisonPredicate((Expression) left.clone(), FilterOperator.SMALLER_EQUAL, additive(in)));
			return negated ? new NotExpression(between) : between;
		}
		if (accept(in, "LIKE"))
			return new ComparisonPredicate(left, FilterOperator.LIKE, null, additive(in), negated);
		if (negated)
			throw in.error("IN, BETWEEN or LIKE is expected after NOT, found " + TokenStream.describe(in.peek()) + ".");
		return left;
	}

	private static FilterOperator comparison(String s)
	{
		switch (s)
		{
			case "=": case "==": return FilterOperator.EQUAL;
			case "<>": case "!=": return FilterOperator.NOT_EQUAL;
			case "<": return FilterOperator.SMALLER;
			case "<=": return FilterOperator.SMALLER_EQUAL;
			case ">": return FilterOperator.BIGGER;
			case ">=": return FilterOperator.BIGGER_EQUAL;
			default: return null;
		}
	}

	// a [+|-|'||' b]...
	private Expression additive(TokenStream in) throws Exception
	{
		Expression e = multiplicative(in);
		while (true)
		{
			Token t = in.peek();
			if (t.is("||"))
			{
				java.util.ArrayList<Expression> parts = new java.util.ArrayList<Expression>();
				parts.add(e);
				while (accept(in, "||"))
					parts.add(multiplicative(in));
				e = new ConcatExpression(parts.toArray(new Expression[0]));
			}
			else if (t.is("+") || t.is("-"))
			{
				in.next();
				e = new BinaryExpression(ArithmeticOperator.fromSymbol(t.text), e, multiplicative(in));
			}
			else
				return e;
		}
	}

	private Expression multiplicative(TokenStream in) throws Exception
	{
		Expression e = unary(in);
		while (in.peek().is("*") || in.peek().is("/") || in.peek().is("%"))
			e = new BinaryExpression(ArithmeticOperator.fromSymbol(in.next().text), e, unary(in));
		return e;
	}

	private Expression unary(TokenStream in) throws Exception
	{
		if (accept(in, "+"))
			return unary(in);
		if (accept(in, "-"))
		{
			if (in.peek().kind == Token.NUMBER)
				return new LiteralExpression(DataType.NUMBER, "-" + in.next().text);
			return new BinaryExpression(ArithmeticOperator.MINUS, new LiteralExpression(DataType.NUMBER, "0"), unary(in));
		}
		Expression e = primary(in);
		if (accept(in, "COLLATE"))
			in.next(); // MySQL's collation of a value: the engine compares as it does
		return e;
	}

	// literal | parameter | (expression) | (query) | CASE | function(args) | [table.]column | table.*
	private Expression primary(TokenStream in) throws Exception
	{
		Token t = in.next();
		switch (t.kind)
		{
			case Token.NUMBER: return new LiteralExpression(DataType.NUMBER, t.text);
			case Token.STRING: return new LiteralExpression(DataType.STRING, t.value);
			case Token.PARAMETER:
			{
				WildcardExpression p = new WildcardExpression(t.text.equals("?") ? null : t.text);
				in.parameters.add(p);
				return p;
			}
			default: break;
		}
		if (t.is("("))
		{
			Expression e;
			if (in.peek().isKeyword("SELECT"))
				e = new ParenExpression(query(in));
			else
				e = expression(in);
			in.expect(")");
			return e;
		}
		if (t.isKeyword("NULL"))
			return new LiteralExpression(TypedValue.getNull());
		if (t.isKeyword("TRUE") || t.isKeyword("FALSE"))
			return new LiteralExpression(DataType.BOOLEAN, t.text.toUpperCase());
		if (t.isKeyword("CASE"))
			return caseExpression(in);
		if (t.kind == Token.WORD && in.peek().is("("))
			return function(in, t.text);
		if (t.kind == Token.WORD && (t.isKeyword("CURRENT_DATE") || t.isKeyword("CURRENT_TIMESTAMP") || t.isKeyword("CURRENT_TIME")))
			return new ExpressionColumn(t.text.toUpperCase(), new ExpressionList<Expression>()); // the standard's functions without parentheses
		if (!t.isName())
			throw in.error(t, "Unexpected " + TokenStream.describe(t) + ".");
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		parts.add(toIdentifier(t));
		while (accept(in, "."))
		{
			if (accept(in, "*"))
				return new IdExpression(qualifier(parts, parts.size()));
			parts.add(name(in));
		}
		int n = parts.size();
		return new ColumnReference(qualifier(parts, n - 1), parts.get(n - 1));
	}

	// the table of the first n name parts ([catalog.][schema.]table), null when none
	private static Principal qualifier(java.util.List<String> parts, int n)
	{
		if (n == 0)
			return null;
		return Principal.of(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
	}

	// ORDER BY expression [ASC|DESC] [NULLS FIRST|LAST], ... (of a query or a window)
	private CloneableList<OrderByItem> orderItems(TokenStream in) throws Exception
	{
		in.expect("ORDER");
		in.expect("BY");
		CloneableList<OrderByItem> items = new CloneableList<OrderByItem>();
		do
		{
			Expression e = expression(in);
			SortDirection dir = SortDirection.Asc;
			if (in.peek().isKeyword("ASC") || in.peek().isKeyword("DESC"))
				dir = in.next().isKeyword("DESC") ? SortDirection.Desc : SortDirection.Asc;
			Boolean nullsFirst = null;
			if (in.peek().isKeyword("NULLS"))
			{
				in.next();
				nullsFirst = in.peek().isKeyword("FIRST");
				if (!nullsFirst)
					in.expect("LAST");
				else
					in.next();
			}
			items.add(new OrderByItem(e, dir, nullsFirst, false));
		}
		while (accept(in, ","));
		return items;
	}

	// name( [* | [DISTINCT] expression, ...] )
	private Expression function(TokenStream in, String name) throws Exception
	{
		in.expect("(");
		ExpressionList<Expression> args = new ExpressionList<Expression>();
		if (in.peek().is("*") && in.peek(1).is(")"))
		{
			in.next();
			args.add(new IdExpression(null));
		}
		else if (name.equalsIgnoreCase("EXTRACT") && in.peek().kind == Token.WORD && in.peek(1).isKeyword("FROM"))
		{
			// EXTRACT(part FROM value): EXTRACT('part', value), as DatePartRewriter reads it
			args.add(new LiteralExpression(DataType.STRING, in.next().text.toUpperCase()));
			in.next();
			args.add(expression(in));
		}
		else if (!in.peek().is(")"))
		{
			boolean distinct = accept(in, "DISTINCT");
			do
				args.add(expression(in));
			while (accept(in, ","));
			if (name.equalsIgnoreCase("CAST") && args.size() == 1 && accept(in, "AS"))
			{
				// CAST(value AS type[(size)]): CAST(value, 'type')
				StringBuilder type = new StringBuilder(in.next().text);
				for (int depth = 0; !in.peek().isEof() && (depth > 0 || !in.peek().is(")")); )
				{
					Token t = in.next();
					depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
					type.append(t.is("(") || t.is(")") || t.is(",") || type.charAt(type.length() - 1) == '(' ? "" : " ").append(t.text);
				}
				args.add(new LiteralExpression(DataType.STRING, type.toString().toUpperCase()));
			}
			if (distinct)
				args.set(0, new DistinctArgument(args.get(0)));
		}
		in.expect(")");
		if (accept(in, "OVER"))
		{
			// f(...) OVER ([PARTITION BY a, ...] [ORDER BY b, ...])
			in.expect("(");
			java.util.ArrayList<Expression> partition = new java.util.ArrayList<Expression>();
			if (accept(in, "PARTITION"))
			{
				in.expect("BY");
				do
					partition.add(expression(in));
				while (accept(in, ","));
			}
			CloneableList<OrderByItem> order = in.peek().isKeyword("ORDER") ? orderItems(in) : new CloneableList<OrderByItem>();
			in.expect(")");
			return new ExpressionColumn(name, new ExpressionColumn(name, args).getTitle(), args, false, new RowSetHolder(partition.toArray(new Expression[0]), order.toArray(new OrderByItem[0]), null));
		}
		return new ExpressionColumn(name, args);
	}

	// CASE [operand] WHEN a THEN b ... [ELSE c] END, as a chain of ConditionalNodes
	private Expression caseExpression(TokenStream in) throws Exception
	{
		Expression operand = in.peek().isKeyword("WHEN") ? null : expression(in);
		java.util.ArrayList<Expression[]> whens = new java.util.ArrayList<Expression[]>();
		while (accept(in, "WHEN"))
		{
			Expression when = expression(in);
			if (operand != null)
				when = new ComparisonPredicate((Expression) operand.clone(), FilterOperator.EQUAL, when);
			in.expect("THEN");
			whens.add(new Expression[] { when, expression(in) });
		}
		if (whens.isEmpty())
			throw in.error("WHEN is expected in CASE.");
		Expression tail = accept(in, "ELSE") ? expression(in) : null;
		boolean nullable = tail == null;
		in.expect("END");
		for (int i = whens.size() - 1; i >= 0; i--)
			tail = new ConditionalNode(nullable, whens.get(i)[0], new Operand(whens.get(i)[1]), tail == null ? null : new Operand(tail));
		return tail;
	}

	static boolean accept(TokenStream in, String s)
	{
		if (!in.peek().is(s))
			return false;
		in.next();
		return true;
	}
}
