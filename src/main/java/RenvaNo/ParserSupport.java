package RenvaNo;

// Grammar helpers of the statement nodes that read their own syntax.
public class ParserSupport
{
	// USE <database>: consumes the database name (plain, quoted or a string), which is then the stream's current token
	public static void parseDatabase(Node node, TokenStream tokens)
	{
		Token t = tokens.next();
		if (!t.isName() && t.kind != Token.STRING)
			throw tokens.error(t, "A database name is expected after USE, found " + TokenStream.describe(t) + ".");
		if (!tokens.isAtEnd() && !tokens.peek().is(";"))
			throw tokens.error("Unexpected token " + TokenStream.describe(tokens.peek()) + ".");
	}
}
