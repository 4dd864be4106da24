/*
 * Parses one transaction or locking keyword (LOCK, COMMIT, ROLLBACK, UNLOCK, BEGIN, END or
 * TRANSACTION) from the token stream into a node holding it in upper case. Any other token raises
 * an "Unrecognized keyword" error. Clones copy the keyword and share the same args array
 * reference, and accept passes nothing to visitors.
 */
package RenvaNo;

final class TransactionKeywordStatement extends Node
{
	public TransactionKeywordStatement(TokenStream queryStream, ExpressionParser parent)
		throws Exception
	{
		super(parent);

		// Consumes exactly one token, so "commit" is stored as "COMMIT".
		Token token = queryStream.next();
		if (token.is("LOCK") || token.is("COMMIT") ||
			token.is("ROLLBACK") || token.is("UNLOCK") ||
			token.is("BEGIN") || token.is("END") ||
			token.is("TRANSACTION"))
		{
			keyword = token.text.toUpperCase();
			return;
		}
		throw ExceptionConverter.convert(RemotingMessageBundle.buildMessage("Unrecognized keyword: '{0}'.").withCode(393220).build());
	}

	/**
	 * Used by clone, which then fills the copy through copyFrom.
	 */
	private TransactionKeywordStatement()
	{
		super(null);
	}

	@Override
	public Object clone()
	{
		TransactionKeywordStatement clone = new TransactionKeywordStatement();
		clone.copyFrom(this);
		return clone;
	}

	@Override
	protected void copyFrom(Node from)
	{
		super.copyFrom(from);
		TransactionKeywordStatement k = (TransactionKeywordStatement) from;
		keyword = k.keyword;
		args = k.args;
	}

	@Override
	public void accept(QueryVisitor visitor)
		throws Exception
	{
	}

	public String getKeyword()
	{
		return keyword;
	}

	private String keyword;
	private String[] args;
}
