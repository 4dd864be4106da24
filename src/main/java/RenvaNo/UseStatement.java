/*
 * Node for a USE statement: the constructor consumes the USE keyword, lets ParserSupport parse the
 * database part, and stores the value of the token that is current after that. The node takes no
 * part in visitor traversal, and clone copies both the base state and the stored database name.
 */
package RenvaNo;

class UseStatement extends Node {
   public UseStatement (TokenStream tokens, ExpressionParser lexer) throws Exception 
   {
      super (lexer);
      tokens.expect ("USE");
      ParserSupport.parseDatabase (this, tokens);
      // The name is read from whichever token is current after parseDatabase returns, so it
      // depends on where that call leaves the stream.
      database = tokens.current().value;
   }

   public String getDatabase() {
      return database;
   }

   @Override
   public void accept (QueryVisitor emulator) throws Exception
   {
   }

	/**
	 * Create a copy of this statement; copies all fields.
	 **/
	@Override
	public Object clone()
	{
		// The private constructor skips parsing; copyFrom then fills in every field from this
		// instance.
		UseStatement result = new UseStatement();
		result.copyFrom (this);
		return result;
	}

	/**
	 * Default constructor...
	 **/
	private UseStatement()
	{
		super (null);
	}

	@Override
	protected void copyFrom (Node other)
	{
		super.copyFrom (other);
		database = ((UseStatement) other).database;
	}
	// The data-base being selected.
	private String database;
}
