package RenvaNo;

/**
* Represents a COMMIT statement.
*/
public class CommitStatement extends Node
{
	/**
	 * Instantiates a CommitStatement object.
	 * @param database The database parser object.
	 */
	public CommitStatement(ExpressionParser database)
	{
		// This constructor leaves the token null. clone() relies on it before copying fields.
		super(database);
	}

	/**
	 * Executes the node.
	 * @param visitor A QueryVisitor.
	 */
	public void execute(QueryVisitor visitor) throws Exception
	{
	}

	/**
	 * Instantiates a CommitStatement object and parse the node.
	 * @param io The TokenStream.
	 * @param database The database parser object.
	 */
	public CommitStatement(TokenStream io, ExpressionParser database) throws Exception
	{
		super(database);

		// The statement must start with COMMIT.
		io.expect("COMMIT");

		// At most one token may follow COMMIT. It is kept as the token, and a second token raises
		// a parser error.
		Token token = io.next();
		if(!token.isEof())
		{
			this.token = token.value;

			token = io.next();
			if (!token.isEof())
				throw ParserErrorFactory.create("Unexpected token encountered: [{0}].", token.value);
		}
	}

	/**
	 * Gets the token following COMMIT, or null if there is none.
	 */
	public String getToken()
	{
		return token;
	}

	/**
	 * Clones this object.
	 * @return The cloned CommitStatement object.
	 */
	public Object clone()
	{
		// Built without a parser. copyFrom then copies the base node's fields and the token from
		// this instance.
		CommitStatement result = new CommitStatement(null);
		result.copyFrom(this);
		return result;
	}

	/**
	 * Copies fields from the passed node.
	 * @param value The node used to copy from.
	 */
	protected void copyFrom(Node value)
	{
		super.copyFrom(value);
		token = ((CommitStatement)value).getToken();
	}

	/** The token */
	private String token;
}
