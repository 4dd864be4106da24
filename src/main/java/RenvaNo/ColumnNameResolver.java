package RenvaNo;

// How SQL text names columns and parameters: identifier quotes and the parameter placeholder ({0} = its name).
public class ColumnNameResolver
{
	public static final ColumnNameResolver DEFAULT = new ColumnNameResolver("\"", "\"", "?");
	public static final ColumnNameResolver defaultResolver = DEFAULT;

	private final String openQuote;
	private final String closeQuote;
	private final String placeholder;

	public ColumnNameResolver(String openQuote, String closeQuote, String placeholder)
	{
		this.openQuote = openQuote;
		this.closeQuote = closeQuote;
		this.placeholder = placeholder;
	}



	public String getPlaceholder()
	{
		return placeholder;
	}

	// the settings a formatter copies
	public ColumnNameResolver getInfo()
	{
		return this;
	}

	// the quoted name; a closing quote inside is doubled
	public String resolve(String name)
	{
		if (name == null)
			return null;
		return openQuote + StringUtils.replace(name, closeQuote, closeQuote + closeQuote) + closeQuote;
	}
}
