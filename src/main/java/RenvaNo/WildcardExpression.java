package RenvaNo;

/**
 * 
 * A class that represents wildcard expression in an sql statement. 
 */
public class WildcardExpression extends Expression
{
	/** The value represented by this wildcard */
	private TypedValue value;
	/** The wildcard's name. */
	private final String name;
	/** Whether the value is quoted */
	private final boolean isQuoted;
	/** The wildcard's alias */
	private final String alias;
	
	/**
	 * Shared instances: clone and withName return them as they are, so identity comparisons with
	 * these keep working.
	 */
	private static final WildcardExpression NULL_LITERAL = new WildcardExpression(TypedValue.getNull());

	private static final WildcardExpression ZERO_LITERAL = new WildcardExpression(TypedValue.getTrue());
	
	private static final WildcardExpression EMPTY_LITERAL = new WildcardExpression(TypedValue.getFalse());
	
	public WildcardExpression(DataType type, String value) {
		this(null, new TypedValue(type, value));
	}
	
	
	public WildcardExpression(String name) {
		this(name, null);
	}
	
	public WildcardExpression(TypedValue value) {
		this(null, value);
	}
	
	public WildcardExpression(String name, TypedValue value) {
		this(name, false, value);
	}
	
	public WildcardExpression(String name, boolean isQuoted, TypedValue value) {
		this(name, isQuoted, value, null);
	}
	
	public WildcardExpression(String name, boolean isQuoted, TypedValue value, String alias) {
		this.value = value;
		this.name = name;
		this.isQuoted = isQuoted;
		this.alias = alias;
	}

	/**
	 * Returns true if this wildcard's value is quoted.
	 * 
	 * @return True if this wildcard's value is quoted
	 */
	public boolean isQuoted()
	{
		return isQuoted;
	}
	
	/**
	 * Returns the typed value represented by this wildcard
	 * 
	 * @return The wildcard's value
	 */
	@Override
	public TypedValue getValue() {
		// Never returns null; a missing value reads as the SQL null value.
		if(value == null)
			return TypedValue.getNull();
		return value;
	}
	
	/**
	 * Returns true if this wildcard has a value.
	 * 
	 * @return True if this wildcard has a value
	 */
	@Override
	public boolean hasValue() {
		return value != null;
	}
	
	/**
	 * Returns true if this wildcard has a name.
	 * 
	 * @return True if this wildcard has a name
	 */
	public boolean hasName() {
		// An empty name counts as no name.
		return name != null && !name.equals("");
	}
	
	/**
	 * Returns this wildcards name.
	 * 
	 * @return This wildcard's name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the raw value represented by this wildcard.
	 * If the value is null this method will return null.
	 *  
	 * @return The wildcard's value
	 */
	public Object getRawValue() {
		// Returns null both when no value is set and when the value is SQL null.
		if(value != null)
			return value.isNull() ? null : value.getValue();
		return null;
	}
	
	public String getStringValue() {
		if(value != null)
			return value.format((String)null);
		return null;
	}

	/**
	 * Returns sql type of that value represented by this wildcard.
	 * @return The sql type
	 */
	public int getValueType() {
		if(value != null)
			return value.getSqlType();
		// -99 signals that no value is set.
		return -99;
	}


	public String render(ColumnNameResolver resolver) {
		// Uses the resolver's placeholder, or "?" when it gives none, formatted with the name
		// minus its first character; e.g. name ":1" passes "1".
		String pattern = "?";
		pattern = StringUtils.orDefault(resolver.getPlaceholder(), pattern);
		String index = "";
		if (name != null && name.length() > 0) {
			index = name.substring(1);
		}
		pattern = StringUtils.format(pattern,
				new String[] { index });
		return pattern;
	}
	
	/**
	 * Updates the underlying value by this wildcard.
	 * @param value The new value.
	 */
	public void setValue(TypedValue value) {
		this.value = value;
	}
	
	@Override
	public Object clone()
	{
		if(this == NULL_LITERAL)
			return this;
		if(this == ZERO_LITERAL)
			return this;
		if(this == EMPTY_LITERAL)
			return this;
		// The value is left null here and filled in by copyFrom.
		WildcardExpression clone = new WildcardExpression(name, isQuoted, null, alias);
		clone.copyFrom(this);
		return clone;
	}
	
	/**
	 * Returns a copy under a new name, while the shared literals ignore the name and come back
	 * unchanged.
	 */
	public WildcardExpression withName(String name) 
	{
		if(this == NULL_LITERAL)
			return this;
		if(this == ZERO_LITERAL)
			return this;
		if(this == EMPTY_LITERAL)
			return this;
		WildcardExpression clone = new WildcardExpression(name, isQuoted, null, alias);
		clone.copyFrom(this);
		return clone;
	}
	
	@Override
	protected void copyFrom(Expression other)
	{
		// other must be a WildcardExpression. Only the value is taken over, and it is copied
		// through clone rather than assigned directly.
		WildcardExpression rhs = (WildcardExpression)other;
		this.value = rhs.value == null ? null : (TypedValue)rhs.value.clone();
	}
	
	public static WildcardExpression nullLiteral()
	{
		return NULL_LITERAL;
	}
	
	public static WildcardExpression zeroLiteral()
	{
		return ZERO_LITERAL;
	}
	
	public static WildcardExpression emptyLiteral()
	{
		return EMPTY_LITERAL;
	}
	
}
