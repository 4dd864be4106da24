/*
 * Parses a table reference token prefixed with @ or @@, optionally qualified as alias.table,
 * followed by an optional LIMIT clause, and keeps the offset and row limit. A failure in the limit
 * clause, or a token that yields no table name, is reported as syntax error 393217.
 */
package RenvaNo;

final class LimitedTableRef extends Node
{
	private String alias;
	private String tableName;
	private int offset;
	private int rowLimit;

	public LimitedTableRef(TokenStream stream, ExpressionParser parser) throws Exception
	{
		super(parser);
		this.offset = 0;
		this.rowLimit = 0;
		String token = stream.next().text;

		// For "@@s.Orders" the split gives two parts, so alias becomes "S" and the table name
		// "Orders". A single part is taken as the table name with no alias. The @@ test must come
		// first because such tokens also start with @.
		if (token.startsWith("@@") && token.length() > 2)
		{
			String name = token.substring(2);
			String [] parts = StringUtils.split(name, ".");

			if (parts.length == 2)
			{
				this.alias = parts[0].toUpperCase();
				this.tableName = parts[1];
			}
			else
			{
				this.tableName = parts[0];
			}
		}
		else if (token.startsWith("@") && token.length() > 1)
		{
			String name = token.substring(1);
			String [] parts = StringUtils.split(name, ".");

			if (parts.length == 2)
			{
				this.alias = parts[0].toUpperCase();
				this.tableName = parts[1];
			}
			else if (parts.length > 0)
			{
				this.tableName = parts[0];
			}
			else
			{
				this.tableName = name;
			}
		}

		try
		{
			this.parseLimit(stream);
		}
		catch (Exception e)
		{
			throw ExceptionConverter.wrap(e, Messages.buildMessage("Syntax error.").withCode(393217).build());
		}

		// A token that does not start with @ leaves tableName null, and it reaches this check
		// after the limit has been parsed.
		if (this.tableName == null)
		{
			throw ExceptionConverter.create(Messages.buildMessage("Syntax error.").withCode(393217).build());
		}
	}

	/**
	 * Used only by clone, which then fills every field through copyFrom.
	 */
	private LimitedTableRef()
	{
		super(null);
	}

	public String getAlias()
	{
		return this.alias;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	@Override
	public Object clone()
	{
		LimitedTableRef copy = new LimitedTableRef();
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected void copyFrom(Node node)
	{
		super.copyFrom(node);
		LimitedTableRef other = (LimitedTableRef)node;
		this.alias = other.alias;
		this.tableName = other.tableName;
		this.offset = other.offset;
		this.rowLimit = other.rowLimit;
	}

	// Accepts "LIMIT n", "LIMIT offset, n" and "LIMIT n OFFSET offset".
	private void parseLimit(TokenStream stream) throws Exception
	{
		if (stream.peek().matches("LIMIT"))
		{
			stream.next();
			// "LIMIT 10, 20" gives offset 10 and rowLimit 20, and "LIMIT 20 OFFSET 10" gives the
			// same pair. "LIMIT 20" gives offset 0. A non-numeric token throws
			// NumberFormatException, which the constructor wraps as a syntax error.
			int first = Integer.parseInt(stream.next().text);
			Token separator = stream.peek();

			if (separator.matches(","))
			{
				stream.next();
				Token countToken = stream.next();
				this.offset = first;
				this.rowLimit = Integer.parseInt(countToken.text);
			}
			else if (separator.matches("OFFSET"))
			{
				stream.next();
				this.offset = Integer.parseInt(stream.next().text);
				this.rowLimit = first;
			}
			else
			{
				this.offset = 0;
				this.rowLimit = first;
			}
		}
	}

	@Override
	public void accept(QueryVisitor visitor) throws Exception
	{
	}
}
