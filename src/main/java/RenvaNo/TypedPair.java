package RenvaNo;

/**
 * TypedPair is a Pair with the type set to 1.
 */
public class TypedPair extends Pair
{
	/**
	 * Creates an instance of TypedPair.
	 * @param key Key object or value object.
	 * @param value Value object.
	 */
	public TypedPair(Object key, Object value)
	{
		super(key, value);
		// Runs after the Pair constructor, so it overrides any type that constructor set.
		setType(1);
	}
}
