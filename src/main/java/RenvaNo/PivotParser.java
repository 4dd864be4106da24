/*
 * Parses a PIVOT or UNPIVOT clause that follows a table source. parsePivot reads the keyword and
 * the opening parenthesis, then the sources up to FOR, then the pivot columns, then the IN value
 * list. It uses grouped values when more than one column is named and a flat list otherwise. The
 * value parsers fill a shared aliases list, which ends up in a PivotNode attached to a rebuilt
 * copy of the source Principal. PivotNode turns bare column names in the value lists into string
 * literals.
 */
package RenvaNo;

/**
 * pivot query parser.
 */
public class PivotParser
{
/**
 * Returns the sources before FOR and leaves the stream just after FOR. When the source parser has
 * taken FOR as the last source's name, FOR is already consumed, so the text read so far is parsed
 * again without it.
 */
private static CloneableList<NamedSchemaElement> parseSourceQuery(FromTable from, TokenStream input) throws Exception
{
    CloneableList<NamedSchemaElement> sources;
    int offset = input.getPosition();

    sources = StringHelper.parseSources(input, from);
    // FOR was taken as the last source's name; parse the text again without it
    if((StringUtils.equalsIgnoreCase(sources.get(sources.size() - 1).getName(), "FOR")))
    {
        String part = input.getText().substring(offset, offset = input.getPosition()).trim();

        // strip off the trailing FOR
        part = part.substring(0, part.length() - "FOR".length());

        sources = StringHelper.parseSources(new TokenStream(part), from);
    }
    else
    {
        // FOR was not taken as a name, so it must be the next token.
        input.expect("FOR");
    }
    return sources;
}

/**
 * Reads identifiers, optionally inside parentheses and separated by commas, until a closing
 * parenthesis or IN. For example, (a, b) IN gives [a, b] and leaves IN for the value parser.
 */
private static CloneableList<NamedSchemaElement> parseInputColumns(TokenStream input, ExpressionParser parser) throws Exception
{
    CloneableList<NamedSchemaElement> elements;
    boolean paren;

    elements = new CloneableList<NamedSchemaElement>();
    paren = false;
    if(input.peek().matches(Token.OPEN_PAREN.text))
    {
        input.next();
        paren = true;
    }

    while(!input.isAtEnd())
    {
        Token token;

        // read the next token and turn it into a column reference
        token = input.next();
        elements.add(new ColumnReference(parser.toIdentifier(token)));

        token = input.peek();
        if(token.matches(","))
        {
            input.next(); // push past the , operator
        }
        // end of pivot token list
        else if(token.matches(Token.CLOSE_PAREN.text) || token.matches("IN"))
        {
            break;
        }
    }

    // we need to push the ) off the input
    if(paren)
        input.expect(Token.CLOSE_PAREN.text);

    return elements;
}

/*
 * parse values in groups.
 */
private CloneableList<Expression[]> parsePivotValueGroups(FromTable from, TokenStream input,
                                                                   CloneableList<String> aliases,
                                                                   ExpressionParser parser) throws Exception
{
    // Each group is a list of expressions, optionally in parentheses, with an optional alias.
    // Without parentheses the inner loop consumes every comma, so all remaining values form one
    // group.
    CloneableList<Expression[]> values;

    input.expect("IN"); // push past the IN operator
    input.expect(Token.OPEN_PAREN.text);

    // read each pivot value until we run out
    values = new CloneableList<Expression[]>();
    while(!input.isAtEnd())
    {
        String name = "";
        Token token;
        CloneableList<Expression> data;
        boolean paren;
        CloneableList<Token> tokens;
        Expression column;

        paren = false;
        if(input.peek().matches(Token.OPEN_PAREN.text))
        {
            input.next();
            paren = true;
        }

        // read all expressions
        data = new CloneableList<Expression>();
        tokens = new CloneableList<Token>();
        while(!input.isAtEnd())
        {
            // The first token of each expression is kept to build a default alias.
            tokens.add(input.peek());
            column = ExpressionParser.parseExpression(input, (Node) from);
            if(column == null)
                throw ErrorFactory.create(new SqlError(ErrorCode.STMT, "Invalid expression."));

            // keep the expression
            data.add(column);

            token = input.peek();
            if(!token.matches(","))
                break;
        	input.next(); //push past the ',' token
        }
        
        if(paren)
            input.expect(Token.CLOSE_PAREN.text);
        
        // store the data
        values.add(data.toArray(new Expression[data.size()]));
        
        // we need to read an alias if given
        token = input.peek();
        // Without an alias, the texts of the first tokens are joined, so (1, 2) gives 1_2.
        // Otherwise AS may come before the alias identifier.
        if(token.matches(",") || token.matches(Token.CLOSE_PAREN.text))
            name = joinTokens(tokens);
        else
        {
            if(token.matches("AS"))
                input.next();
            name = parser.toIdentifier(input.next());
        }
        // aliases gets one entry per group, in group order.
        aliases.add(name);

        // see anything else?
        token = input.peek();
        if (token.matches(","))
        {
            input.next();
            continue;
        }
        break;
    }

    // read off the final token
    input.expect(Token.CLOSE_PAREN.text);

    return values;
}

/*
 * parse values as a single list.  this is different
 * from the groups list.
 */
private CloneableList<Expression[]> parsePivotValueList(FromTable from, TokenStream input,
                                                                   CloneableList<String> aliases,
                                                                   ExpressionParser parser) throws Exception
{
    Expression column;
    CloneableList<Expression[]> values;

    input.expect("IN"); // push IN operator
    input.expect(Token.OPEN_PAREN.text);

    // All values go into a single array, so the result holds exactly one element and aliases gets
    // one entry per value. For example, IN (1 AS one, 2) gives [[1, 2]] and aliases [one, 2].
    values = new CloneableList<Expression[]>();
    
    CloneableList<Expression> data = new CloneableList<Expression>();
    while(!input.isAtEnd())
    {
        Token first, token;
        String name = "";

        // read next expression
        first = input.peek();
        column = ExpressionParser.parseExpression(input, (Node) from);
        if(column == null)
            throw ErrorFactory.create(new SqlError(ErrorCode.STMT, "Invalid expression."));

        // keep the expression
        data.add(column);

        // we need to read an alias if given
        token = input.peek();
        // A value without an alias uses the text of its first token as its alias.
        if(token.matches(",") || token.matches(Token.CLOSE_PAREN.text))
            name = first.text;
        else
        {
        	if(token.matches("AS"))
        		input.next();
            name = parser.toIdentifier(input.next());
        }
        aliases.add(name);

        // see anything else?
        token = input.peek();
        if (token.matches(","))
        {
            input.next();
            continue;
        }
        break;
    }
    
    values.add(data.toArray(new Expression[data.size()]));
    
    // read off the final token
    input.expect(Token.CLOSE_PAREN.text);

    return values;
}

/*
 * parse each pivot value and associated aliases.
 */
public Principal parsePivot(Principal source, FromTable from,
		TokenStream input, ExpressionParser parser) throws Exception
{
	PivotType op;
	Token token;
	CloneableList<NamedSchemaElement> sources;
	CloneableList<NamedSchemaElement> columns;
	CloneableList<String> aliases;
	CloneableList<Expression[]> values = null;
	String src, alias;
	PivotNode node;
	op = null;

	token = input.next();
	// Any keyword other than PIVOT is treated as UNPIVOT.
	op = token.matches("PIVOT") ? PivotType.PIVOT : PivotType.UNPIVOT;

	// need to open
	input.expect(Token.OPEN_PAREN.text);

	// read to for
	sources = parseSourceQuery(from, input);
	// columns
	columns = parseInputColumns(input, parser);
	// values
	aliases = new CloneableList<String>();
	// More than one pivot column calls for grouped values, with one group per tuple.
	if(columns.size() > 1)
	{
		values = parsePivotValueGroups(from, input, aliases, parser);
	}
	else
	{
		values = parsePivotValueList(from, input, aliases, parser);
	}

	// we always read a trailing ) off
	input.expect(Token.CLOSE_PAREN.text);

	// convert alias and make the pivot node
	src = getPivotAlias(source);
	alias = parseAlias(input, parser);
	node = new PivotNode(op, sources, columns, values, aliases, src,
			alias);
	// The rebuilt source keeps catalog, schema, name, joins, filters and hints. It drops binding
	// and role and takes the alias read after the clause, which may be null.
	source = Principal.builder(
			source.getCatalog(), source.getSchema(), source.getName()).binding((Binding) null).alias(alias).joins(
					source.getJoins()).filters(source.getFilters()).hints(source.getHints()).role(
							(Role) null).pivot(
			node)
	.build();

	return source;
}

protected String getPivotAlias(Principal source)
{
	// A source aliased NESTED_QUERY gives the pivot node an empty alias.
	return StringUtils.textEquals(source.getAlias(), "NESTED_QUERY", true) ? ""
			: source.getAlias();
}

protected String parseAlias(TokenStream input, ExpressionParser parser) throws Exception
{
	String alias;
	Token temp;

	// try read alias
	alias = null;
	temp = input.peek();
	// A non-terminator token after the clause is consumed as the alias. Otherwise nothing is read
	// and null is returned.
	if(!temp.isTerminator())
	{
		input.next();
		alias = parser.toIdentifier(temp);
	}

	return alias;
}

protected String joinTokens(CloneableList<Token> names)
{
	boolean first;
	StringBuilder builder = new StringBuilder();

	first = false;
	for(Token name : names)
	{
		// Despite its name, first becomes true after the first token, so _ appears only between
		// tokens.
		if(first)
			builder.append("_");
		builder.append(tokenText(name));
		first = true;
	}
	return builder.toString();
}

protected String tokenText(Token token)
{
	return token.text;
}

static class PivotNode extends SyncSpec
{
	private final CloneableList<NamedSchemaElement> sourceColumns;
	private final CloneableList<NamedSchemaElement> pivotColumns;
	private final CloneableList<Expression[]> valueGroups;
	private final CloneableList<String> valueAliases; // value aliases
	private final String alias; // pivot alias

	public PivotNode(PivotType op, CloneableList<NamedSchemaElement> sources,
		CloneableList<NamedSchemaElement> columns,
		CloneableList<Expression[]> aliasWise, CloneableList<String> aliases,
		String source, String alias)
	{
		// The base class gets the first source, column and value array, so none of these lists may
		// be empty.
		super(op, sources.get(0), columns.get(0), aliasWise.get(0), source);

		sourceColumns = sources;
		pivotColumns = columns;
		valueGroups = wrapLiterals(aliasWise);
		valueAliases = aliases;
		this.alias = alias;
	}

	/**
	 * Replaces, in place, each ColumnReference in the value arrays with a string-typed
	 * WildcardExpression holding the column name, so IN (a, b) compares against the strings a and
	 * b. Null arrays are skipped.
	 */
	private CloneableList<Expression[]> wrapLiterals(CloneableList<Expression[]> values)
	{
		for(int i = 0; i < values.size(); i++)
		{
			Expression[] sets = values.get(i);
			if(sets == null) continue;
			for(int j = 0; j < sets.length; j++)
			{
				if(sets[j] instanceof ColumnReference)
				{
					ColumnReference ref = (ColumnReference) sets[j];
					sets[j] =
							new WildcardExpression(
						new TypedValue(DataType.STRING, ref.getName()));
				}
			}
		}
		return values;
	}
}
}
