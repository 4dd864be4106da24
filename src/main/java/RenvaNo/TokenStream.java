package RenvaNo;

import java.util.ArrayList;

// SQL lexer: splits the text into tokens up front; next/peek/expect walk them, error() names the position.
public class TokenStream
{
	private static final String[] OPERATORS = { "<=>", "<>", "!=", "<=", ">=", "==", "||", "::", "(", ")", ",", ";", ".",
		"*", "+", "-", "/", "%", "=", "<", ">", "&", "|", "^", "~", "!" };

	private final String text;
	private final ArrayList<Token> tokens = new ArrayList<Token>();
	private int index = 0;
	private Token last;
	// the ? and @name parameters the parser met, in order
	final ExpressionList<Expression> parameters = new ExpressionList<Expression>();

	public TokenStream(String text)
	{
		this.text = text == null ? "" : text;
		int i = 0, n = this.text.length();
		while (true)
		{
			i = skipBlank(i);
			if (i >= n)
				break;
			Token t = read(i);
			tokens.add(t);
			i = t.offset + t.text.length();
		}
		tokens.add(new Token(Token.EOF, "", "", n));
	}

	private int skipBlank(int i)
	{
		int n = text.length();
		while (i < n)
		{
			if (Character.isWhitespace(text.charAt(i)))
				i++;
			else if (text.startsWith("--", i))
			{
				int e = text.indexOf('\n', i);
				i = e < 0 ? n : e + 1;
			}
			else if (text.startsWith("/*", i))
			{
				int e = text.indexOf("*/", i + 2);
				if (e < 0)
					throw errorAt(i, "Unterminated comment.");
				i = e + 2;
			}
			else
				break;
		}
		return i;
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private Token read(int start)
	{
		int n = text.length(), i = start;
		char c = text.charAt(i);
		if (c == '\'' || c == '"' || c == '`' || c == '[')
		{
			char close = c == '[' ? ']' : c;
			StringBuilder v = new StringBuilder();
			for (i++; ; i++)
			{
				if (i >= n)
					throw errorAt(start, c == '\'' ? "Unterminated string literal." : "Unterminated quoted identifier.");
				char d = text.charAt(i);
				if (d == close)
				{
					if (i + 1 < n && text.charAt(i + 1) == close) { v.append(d); i++; continue; }
					break;
				}
				v.append(d);
			}
			return new Token(c == '\'' ? Token.STRING : Token.QUOTED, text.substring(start, i + 1), v.toString(), start);
		}
		if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))
		{
			boolean dot = false;
			while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.' && !dot))
				dot |= text.charAt(i++) == '.';
			if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
			{
				int j = i + 1;
				if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-'))
					j++;
				if (j < n && Character.isDigit(text.charAt(j)))
				{
					for (i = j; i < n && Character.isDigit(text.charAt(i)); )
						i++;
				}
			}
			String s = text.substring(start, i);
			return new Token(Token.NUMBER, s, s, start);
		}
		if (c == '?' || c == '@' || c == ':' && i + 1 < n && isWordChar(text.charAt(i + 1)))
		{
			for (i++; i < n && (isWordChar(text.charAt(i)) || text.charAt(i) == '@' || text.charAt(i) == '.'); )
				i++;
			String s = text.substring(start, i);
			return new Token(Token.PARAMETER, s, s, start);
		}
		if (isWordChar(c))
		{
			while (i < n && isWordChar(text.charAt(i)))
				i++;
			String s = text.substring(start, i);
			return new Token(Token.WORD, s, s, start);
		}
		for (String op : OPERATORS)
		{
			if (text.startsWith(op, i))
				return new Token(Token.SYMBOL, op, op, start);
		}
		throw errorAt(start, "Unexpected character '" + c + "'.");
	}

	public Token next()
	{
		last = tokens.get(index);
		if (index < tokens.size() - 1)
			index++;
		return last;
	}

	public Token peek()
	{
		return tokens.get(index);
	}

	// the token n places ahead of the next one (EOF past the end)
	public Token peek(int n)
	{
		return tokens.get(Math.min(index + n, tokens.size() - 1));
	}

	// the token last returned by next()
	public Token current()
	{
		return last;
	}

	// consumes the next token, which must be the given word or symbol
	public Token expect(String s)
	{
		Token t = peek();
		if (!t.is(s))
			throw error("Expected '" + s + "' but found " + describe(t) + ".");
		return next();
	}

	public boolean isAtEnd()
	{
		return peek().isEof();
	}

	// offset in the text just after the last consumed token
	public int getPosition()
	{
		return last == null ? 0 : last.offset + last.text.length();
	}

	public String getText()
	{
		return text;
	}

	static String describe(Token t)
	{
		return t.isEof() ? "end of statement" : "'" + t.text + "'";
	}

	// a syntax error at the next token
	public ChainedException error(String message)
	{
		return errorAt(peek().offset, message);
	}

	// a syntax error at the given token
	public ChainedException error(Token at, String message)
	{
		return errorAt(at.offset, message);
	}

	private ChainedException errorAt(int offset, String message)
	{
		int line = 1, col = 1;
		for (int i = 0; i < offset && i < text.length(); i++)
		{
			if (text.charAt(i) == '\n') { line++; col = 1; }
			else col++;
		}
		return new ChainedException(new SqlError.Builder().category(ErrorCategory.SQL).code(393217).message("Syntax error at line {0}, column {1}: {2}", line, col, message)
			.property("line", String.valueOf(line)).property("column", String.valueOf(col)));
	}
}
