/*
 * Adapts the generic SQL expression parser to SQLite. ALTER TABLE column actions are limited to
 * adding one column: both parsing and SQL generation reject ALTER and DROP column actions with a
 * ServiceException, and anything else falls through to the base parser. Whole queries, and columns
 * named NEGATE, are written with the default column name resolver.
 */
package RenvaNo;

public class NativeSqliteDialect extends ExpressionParser {

	private static final ColumnNameResolver quoteConstant = ColumnNameResolver.DEFAULT;

	@Override
	public String getColumnActionSql(AlterAction action) throws Exception
	{
		if (action instanceof ColumnAlterAction)
		{
			ColumnAlterAction colAction = (ColumnAlterAction) action;
			CloneableList columns = colAction.getColumns();
			if (colAction.getActionType() == AlterActionType.ADD_COLUMN)
			{
				StringBuffer sqlBuffer = new StringBuffer();
				sqlBuffer.append(" ADD");
				// Exactly one column definition is allowed, so an empty or multi-column add fails.
				if (columns.size() != 1)
				{
					throw new ServiceException("NativeSqliteDialect",
							"Add column action must have one column definition.");
				}
				sqlBuffer.append(SqlWriter.writeColumnDefinition((SqlTypeDefinition) columns.get(0),
						quoteConstant));
				return sqlBuffer.toString();
			}
			else if (colAction.getActionType() == AlterActionType.ALTER_COLUMN)
			{
				throw new ServiceException("NativeSqliteDialect",
						"The Sqlite does not support alter column action.");
			}
			else if (colAction.getActionType() == AlterActionType.DROP_COLUMN)
			{
				throw new ServiceException("NativeSqliteDialect",
						"The Sqlite does not support drop column action.");
			}
		}
		// Actions that are not column actions go to the base class unchanged.
		return super.getColumnActionSql(action);
	}

	@Override
	public AlterAction parseColumnAction(TokenStream stream) throws Exception
	{
		Token token = stream.peek();
		if (token.matches("ADD"))
		{
			stream.next();
			CloneableList columns = new CloneableList();
			// Only one column definition is read after ADD, matching the one-column rule when SQL
			// is written.
			columns.add(parseColumnDefinition(stream));
			return new AddColumnsAction(columns, false,
					false);
		}
		else if (token.matches("ALTER"))
		{
			throw new ServiceException("NativeSqliteDialect",
					"The Sqlite does not support alter column action.");
		}
		else if (token.matches("DROP"))
		{
			throw new ServiceException("NativeSqliteDialect",
					"The Sqlite does not support drop column action.");
		}
		return super.parseColumnAction(stream);
	}

	/*
	 * Doubles every occurrence of the closing quote character in the
	 * identifier. Without explicit quotes a double quote is used.
	 */
	@Override
	public String quoteIdentifier(String identifier, String openQuote,
			String closeQuote) {
		if(StringHelper.isEmpty(identifier))
		{
			return identifier;
		}
		
		// An empty quote string means no quoting at all; a null one falls back to double quotes on
		// both sides.
		if((openQuote != null && 0 == openQuote.length()) || (closeQuote != null && 0 == closeQuote.length()))
		{
			return identifier;
		}
		if(null == openQuote || null == closeQuote)
		{
			openQuote = "\"";
			closeQuote = "\"";
		}
		// Only the first character of each quote string is used; with the defaults, a"b becomes
		// "a""b".
		char open = openQuote.charAt(0);
		char close = closeQuote.charAt(0);
		StringBuilder sb = new StringBuilder().append(open);
		for (int i = 0; i < identifier.length(); i++) 
		{
			char c = identifier.charAt(i);
			if (c == close) 
			{
				sb.append(c);
			}
			sb.append(c);
		}
		return sb.append(close).toString();
	}

	@Override
	public String getExpressionSql(Expression expr) throws Exception {
		if(expr instanceof ExpressionColumn)
		{
			ExpressionColumn column = (ExpressionColumn) expr;
			// A column named NEGATE, in any letter case, is written with the default resolver
			// instead of the base rules.
			if(StringHelper.equalsIgnoreCase(column.getName(), "NEGATE")){
				SqlFormatter f = SqlFormatter.forDialect(this);
				f.setResolver(quoteConstant);
				return SqlWriter.writeExpression(column,f);
			}
		}
		return super.getExpressionSql(expr);
	}

	@Override
	public String getQuerySql(Feature selectQuery) throws Exception {
		SqlFormatter f = SqlFormatter.forDialect(this);
		f.setResolver(quoteConstant);
		// The query object must be an SqlNode or the cast fails.
		f.write((SqlNode) selectQuery);
		return f.toSql();
	}
	
}
