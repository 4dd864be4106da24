package RenvaNo;

// One SQL token: text as written, value unquoted (identifiers, strings), kind and offset in the source.
public class Token
{
	public static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAMETER = 4, SYMBOL = 5, EOF = 6;

	public static final Token OPEN_PAREN = new Token(SYMBOL, "(", "(", -1);
	public static final Token CLOSE_PAREN = new Token(SYMBOL, ")", ")", -1);

	// words that end an item (cannot be an alias)
	static final java.util.Set<String> RESERVED = new java.util.HashSet<String>(java.util.Arrays.asList(
		"SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "EXCEPT", "INTERSECT",
		"JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "USING", "AS", "AND", "OR", "NOT", "IN",
		"IS", "LIKE", "BETWEEN", "SET", "VALUES", "INTO", "WHEN", "THEN", "ELSE", "END", "FOR", "PIVOT", "UNPIVOT",
		"BY", "ASC", "DESC", "CASE", "EXISTS", "NULL", "DISTINCT", "ALL", "TOP", "WITH"));

	public final int kind;
	public final String text;
	public final String value;
	public final int offset;

	public Token(int kind, String text, String value, int offset)
	{
		this.kind = kind;
		this.text = text;
		this.value = value;
		this.offset = offset;
	}

	// the token is the given word or symbol (case-insensitive; never a string literal or quoted name)
	public boolean is(String s)
	{
		return kind != STRING && kind != QUOTED && kind != EOF && text.equalsIgnoreCase(s);
	}

	public boolean matches(String s)
	{
		return is(s);
	}

	public boolean isKeyword(String s)
	{
		return kind == WORD && text.equalsIgnoreCase(s);
	}

	public boolean isEof()
	{
		return kind == EOF;
	}

	// end of input, a symbol or a clause keyword: what cannot start an alias
	public boolean isTerminator()
	{
		return kind == EOF || kind == SYMBOL || kind == WORD && RESERVED.contains(text.toUpperCase());
	}

	// a name: a plain (non-reserved) word or a quoted identifier
	public boolean isName()
	{
		return kind == QUOTED || kind == WORD && !RESERVED.contains(text.toUpperCase());
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Token && ((Token) o).kind == kind && ((Token) o).text.equalsIgnoreCase(text);
	}

	@Override
	public int hashCode()
	{
		return kind * 31 + text.toUpperCase().hashCode();
	}

	@Override
	public String toString()
	{
		return text;
	}
}
