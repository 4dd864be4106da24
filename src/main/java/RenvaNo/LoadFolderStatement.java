/*
 * Parses a folder-load statement into an optional INTO table reference and an option list. Options
 * are name = expression pairs separated by commas. OnModified must evaluate to APPEND or UPSERT.
 * The OnSuccess and OnError options, and their folder variants, are rejected. A Projection option
 * is parsed into a column/alias list and stored back as one formatted literal option. clone gives
 * the copy its own clones of the lists.
 */
package RenvaNo;

public class LoadFolderStatement extends Node
{
	private CloneableList<StatementOption>		projections		= new CloneableList<StatementOption>();
	private CloneableList<NamedSchemaElement>	projectionList	= new CloneableList<NamedSchemaElement>();
	private CloneableList<SqlTypeDefinition>	options			= new CloneableList<SqlTypeDefinition>();

	public LoadFolderStatement(ExpressionParser ctx)
	{
		super(ctx);
	}

	public LoadFolderStatement(TokenStream lex, ExpressionParser ctx) throws Exception
	{
		super(ctx);
		Token tk;
		// The first token is discarded; the token after it decides whether an INTO table reference
		// follows.
		lex.next();

		tk = lex.next();
		if (tk.is("INTO"))
		{
			table = StringHelper.parseTableReference(lex, ctx);
			tableName = table.getName();
		}

		// options
		tk = lex.next();
		if (tk.is("WITH"))
		{
			// One token after WITH is skipped before the option list is read.
			lex.next();
			parseOptions(projections, lex);
		}
	}

	private void parseOptions(CloneableList<StatementOption> cmd, TokenStream lex) throws Exception
	{
		Token opName;
		Expression value;
		while (true)
		{
			opName = lex.next();
			lex.expect("=");

			value = StringHelper.parseExpression(lex, this);

			if (opName.text.equals("OnModified"))
			{
				// The value is evaluated at parse time and must produce a String; the comparison
				// is case-sensitive.
				String sVal = (String) value.evaluate().getValue();
				if (!sVal.equals("APPEND") && !sVal.equals("UPSERT"))
				{
					throw lex.error("Wrong value for OnModified: '" + sVal + "'. Allowed values are " + "UPSERT"
							+ " and " + "APPEND");
				}
			}

			// The option is stored before the checks below, so an unsupported option is already in
			// the list when the exception is raised.
			cmd.add(new StatementOption(opName.text, value));

			if (opName.text.equals("Projection"))
			{
				// parse
				setProjectionList(parseProjection((String) value.evaluate().getValue()));
			}

			if (opName.text.equals("OnSuccess") || opName.text.equals("OnError") || opName.text.equals("OnSuccessFolder")
					|| opName.text.equals("OnErrorFolder"))
			{
				throw ExceptionFactory.create("Option " + opName.text + " not supported yet.", "");
			}

			if (lex.peek().is(","))
				lex.next();
			else
				break;
		}
	}

	public void setProjectionList(CloneableList<NamedSchemaElement> projection) throws Exception
	{
		projectionList = projection;
		// Only the first Projection option is removed; the replacement is appended at the end, so
		// the option order can change.
		for (int i = 0; i < projections.size(); i++)
		{
			StatementOption c = projections.get(i);
			if (StringUtils.equalsIgnoreCase(c.getName(), "Projection"))
			{
				projections.remove(c);
				break;
			}
		}

		// A null or empty projection leaves no Projection option at all.
		if (projection != null && projection.size() > 0)
		{
			Expression value = new LiteralExpression(DataType.STRING, SqlFormatter.getInstance().formatColumnList(projection));
			StatementOption c = new StatementOption("Projection", value);
			projections.add(c);
		}
	}

	private CloneableList<NamedSchemaElement> parseProjection(String projection) throws Exception
	{
		Token token;
		Token alias;
		TokenStream lex = new TokenStream(projection);
		CloneableList<NamedSchemaElement> result = new CloneableList<NamedSchemaElement>();

		while (true)
		{
			// Each item is three tokens: column, an ignored middle token, then alias. For example,
			// "a AS x, b AS y" yields (a, x) and (b, y).
			token = lex.next();
			lex.next();
			alias = lex.next();
			result.add(new ColumnNode(token.text, alias.text));

			if (lex.peek().is(","))
				lex.next();
			else
				break;
		}
		return result;
	}

	public CloneableList<StatementOption> getProjections()
	{
		return projections;
	}

	public String getFolderType()
	{
		return "LOADFOLDER";
	}

	@Override
	public void accept(QueryVisitor visitor) throws Exception
	{
		// nothing to do here
	}

	@Override
	public Object clone()
	{
		LoadFolderStatement obj = new LoadFolderStatement(null);
		obj.copyFrom(this);
		return obj;
	}

	@Override
	protected void copyFrom(Node n)
	{
		super.copyFrom(n);
		LoadFolderStatement copy = (LoadFolderStatement) n;
		// The lists are cloned so the copy's option lists can be changed without touching the
		// source; a null list stays null.
		options = copy.options == null ? null : (CloneableList<SqlTypeDefinition>) copy.options.clone();
		projectionList = copy.projectionList == null ? null
				: (CloneableList<NamedSchemaElement>) copy.projectionList.clone();
		projections = copy.projections == null ? null : (CloneableList<StatementOption>) copy.projections.clone();
	}
}
