package RenvaNo;

// A parsed SQL command: its text, its statement node and the ? / @name parameters met in it.
public class QueryCommand implements Cloneable
{
	private final String text;
	private final Node statement;
	private final ExpressionList<Expression> parameters;

	public QueryCommand(Node statement)
	{
		this(null, statement, new ExpressionList<Expression>());
	}

	// parses the text with the parser (the default grammar when null); kind, when given, is the statement kind required
	public QueryCommand(String text, ExpressionParser parser, SqlDialect kind) throws Exception
	{
		TokenStream in = new TokenStream(applyExtensions(text));
		this.text = text;
		this.statement = (parser != null ? parser : ExpressionParser.DEFAULT).parseStatement(in);
		this.parameters = in.parameters;
		if (kind != null && kind != SqlDialect.UNKNOWN && statement.getType() != kind)
			throw new ChainedException(new SqlError(ErrorCategory.SQL, 393217,
				"A " + kind + " statement is expected, found " + statement.getType() + ".", SqlError.stateFor(1)));
	}

	protected QueryCommand(String text, Node statement, ExpressionList<Expression> parameters)
	{
		this.text = text;
		this.statement = statement;
		this.parameters = parameters;
	}

	// a dialect extension (SharePointDriverConfig registers SharePointCommandExtension): rewrites the SQL text before it is parsed
	public interface Extension
	{
		String rewrite(String sql);
	}

	private static final java.util.List<Extension> extensions = new java.util.concurrent.CopyOnWriteArrayList<Extension>();

	public static void addExtension(Extension extension)
	{
		extensions.add(extension);
	}

	private static String applyExtensions(String sql)
	{
		for (Extension e : extensions)
			sql = e.rewrite(sql);
		return sql;
	}

	public static QueryCommand parse(String sql) throws Exception
	{
		return new QueryCommand(sql, (ExpressionParser) null, null);
	}

	// the SQL as given, or as written from the tree
	public String getQueryText()
	{
		return text != null ? text : statement.getText();
	}

	public String getText()
	{
		return getQueryText();
	}

	public Node getStatement()
	{
		return statement;
	}

	public Node getNode()
	{
		return statement;
	}

	public SqlDialect getOperation()
	{
		return statement.getType();
	}

	public ExpressionList<Expression> getParameters()
	{
		return parameters;
	}

	// a statement whose result is rows: a query or a procedure call
	public boolean isQuery()
	{
		return statement instanceof Feature || isProcedureCall();
	}

	// INSERT, UPSERT, UPDATE, DELETE or MERGE
	public boolean isNonQuery()
	{
		return statement instanceof InsertIntoStatement || statement instanceof DeleteStatement || statement instanceof MergeStatement;
	}

	public boolean isProcedureCall()
	{
		return statement instanceof ExecuteStatement;
	}

	public Feature getFeature()
	{
		return statement instanceof Feature ? (Feature) statement : null;
	}

	public Feature getSelect()
	{
		return getFeature();
	}

	public SqlDialect getType()
	{
		return getOperation();
	}

	// the SELECT block of the query
	public Feature getBlock()
	{
		return getFeature();
	}

	// the query read from (its table and filter)
	public Feature getTarget()
	{
		return getFeature();
	}

	// the paging of a query: its LIMIT (getLimit) and row count (getRowCount); null for other statements
	public Feature getPaging()
	{
		return getFeature();
	}

	// the WHERE clause of the statement (query, UPDATE or DELETE), null when none
	public AbstractQueryTask getCriteria()
	{
		return statement == null ? null : statement.getWhere();
	}

	// the same WHERE clause under the name InsertStatement gives it
	public AbstractQueryTask getFilter()
	{
		return getCriteria();
	}

	public InsertStatement getInsertStatement()
	{
		return getFeature();
	}

	public FromTable getFromTable()
	{
		return statement instanceof FromTable ? (FromTable) statement : null;
	}

	// a set operation (UNION, EXCEPT, INTERSECT)
	public Block getCompound()
	{
		return statement instanceof Block ? (Block) statement : null;
	}

	public InsertIntoStatement getInsert()
	{
		return statement instanceof InsertIntoStatement && !(statement instanceof UpsertQuery) ? (InsertIntoStatement) statement : null;
	}

	public UpsertQuery getUpsert()
	{
		return statement instanceof UpsertQuery ? (UpsertQuery) statement : null;
	}

	public UpdateStatement getUpdate()
	{
		return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
	}

	public DeleteStatement getDelete()
	{
		return statement instanceof DeleteStatement && !(statement instanceof UpdateStatement) ? (DeleteStatement) statement : null;
	}

	public MergeStatement getMerge()
	{
		return statement instanceof MergeStatement ? (MergeStatement) statement : null;
	}

	public ExecuteStatement getExecute()
	{
		return statement instanceof ExecuteStatement ? (ExecuteStatement) statement : null;
	}

	// the procedure an EXEC statement calls, or null
	public Principal getProcedure()
	{
		return getExecute() == null ? null : getExecute().getTable();
	}

	// the statement at the root of the command
	public Node getRoot()
	{
		return statement;
	}

	// the rows a data change reads: the query of INSERT ... SELECT, or the rows UPDATE / DELETE / MERGE touch
	public InsertStatement getSourceNode()
	{
		if (statement instanceof InsertIntoStatement)
			return ((InsertIntoStatement) statement).getSourceQuery();
		if (statement instanceof DeleteStatement)
			return ((DeleteStatement) statement).getSourceQuery();
		return statement instanceof MergeStatement ? ((MergeStatement) statement).getSourceQuery() : null;
	}

	// getSourceNode's name at the batch operations (DeleteQueryOperation)
	public InsertStatement getSource()
	{
		return getSourceNode();
	}

	// the UPSERT statement (BulkUpsertStatement's upsert clause), or null
	public UpsertQuery getUpsertClause()
	{
		return getUpsert();
	}

	public String getTableName()
	{
		return statement.getTableName();
	}

	// runs the statement through the normalizer with the options; the connection of the context, when given, answers
	// its metadata questions. A fatal normalization error (an ambiguous name, say) is thrown, others are dropped.
	public void applyOptions(NormalizationOptions options, QueryContext context) throws Exception
	{
		QueryNormalizer normalizer = new QueryNormalizer();
		normalizer.normalize(options, statement, context == null ? null : context.getConnection());
		Exception error = normalizer.getError();
		if (error instanceof ProtocolException && "Fatal error on normalization".equals(ErrorFactory.getCode((ProtocolException) error)))
			throw error;
	}

	@Override
	public Object clone()
	{
		return new QueryCommand(text, (Node) statement.clone(), parameters);
	}
}
