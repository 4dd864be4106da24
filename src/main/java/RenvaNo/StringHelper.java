package RenvaNo;

// The string helpers (inherited from StringUtils) and the grammar pieces the statement nodes read with.
public class StringHelper extends StringUtils
{
	private static ExpressionParser of(ExpressionParser parser)
	{
		return parser != null ? parser : ExpressionParser.DEFAULT;
	}

	public static Expression parseExpression(TokenStream in, Node node) throws Exception
	{
		return ExpressionParser.parseExpression(in, node);
	}

	// [catalog.][schema.]name
	public static Principal parseTableName(TokenStream in, ExpressionParser parser)
	{
		return of(parser).tableName(in).build();
	}

	public static Principal parseObjectName(TokenStream in, ExpressionParser parser)
	{
		return parseTableName(in, parser);
	}

	// [catalog.][schema.]name [[AS] alias]
	public static Principal parseTableReference(TokenStream in, ExpressionParser parser)
	{
		Principal.Builder b = of(parser).tableName(in);
		if (ExpressionParser.accept(in, "AS") || in.peek().isName())
			b.alias(of(parser).name(in));
		return b.build();
	}

	// IF EXISTS, when present
	public static boolean parseIfExists(TokenStream in)
	{
		if (!in.peek().isKeyword("IF"))
			return false;
		in.next();
		in.expect("EXISTS");
		return true;
	}

	// name, name, ...
	public static CloneableList<NamedSchemaElement> parseColumnList(TokenStream in, Node node)
	{
		return ExpressionParser.of(node).columnList(in);
	}

	// PRIMARY KEY (columns) | UNIQUE [KEY] (columns) | CHECK (condition)
	public static ConstraintDefinition parseConstraint(TokenStream in, Node node) throws Exception
	{
		ExpressionParser p = ExpressionParser.of(node);
		Token t = in.next();
		if (t.isKeyword("CHECK"))
		{
			in.expect("(");
			AbstractQueryTask check = p.condition(in);
			in.expect(")");
			return new ConstraintDefinition(ConstraintType.CHECK, null, check);
		}
		ConstraintType type;
		if (t.isKeyword("PRIMARY"))
		{
			in.expect("KEY");
			type = ConstraintType.PRIMARY_KEY;
		}
		else if (t.isKeyword("UNIQUE"))
		{
			ExpressionParser.accept(in, "KEY");
			type = ConstraintType.UNIQUE;
		}
		else
			throw in.error(t, "PRIMARY KEY, UNIQUE or CHECK is expected, found " + TokenStream.describe(t) + ".");
		in.expect("(");
		CloneableList<NamedSchemaElement> columns = p.columnList(in);
		in.expect(")");
		return new ConstraintDefinition(type, columns, null);
	}

	// (definition, definition, ...)
	@SuppressWarnings("unchecked")
	public static void parseColumnDefinitions(TokenStream in, CloneableList columns, ExpressionParser parser) throws Exception
	{
		in.expect("(");
		do
			columns.add(parseColumnDefinition(in, parser));
		while (ExpressionParser.accept(in, ","));
		in.expect(")");
	}

	public static SqlTypeDefinition parseColumnDefinition(TokenStream in, ExpressionParser parser) throws Exception
	{
		return of(parser).parseColumnDefinition(in);
	}

	// a select list: item [[AS] alias], ...
	public static CloneableList<NamedSchemaElement> parseSources(TokenStream in, FromTable from) throws Exception
	{
		return ExpressionParser.of(from).selectList(in);
	}
}
