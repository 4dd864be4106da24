package RenvaNo;

/**
 * This class encapsulates a property name-value
 */
public class PrefixedProperty extends AbstractNodeFactory {	

	private String name = "";
	private String value = "";
	private String prefix = "";
	
	/**
	 * Default constructor
	 */
	public PrefixedProperty() {
	}
	
	/**
	 * a constructor
	 * 
	 * @param name name
	 * @param value value
	 */
	public PrefixedProperty(String name, String value) {
		this(name, value, "");
	}
	
	/**
	 * a constructor
	 * 
	 * @param name name
	 * @param value value
	 * @param prefix prefix
	 */
	public PrefixedProperty(String name, String value, String prefix) {
		this.name = name;
		this.value = value;
		this.prefix = prefix;
	}
	
    /**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

    /**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The prefix is always bracketed, even when empty. Name n, value v and prefix p give
		// {[p]n=v}; with no prefix the result is {[]n=v}. Null parts print as null.
		return "{[" + prefix + "]" + name + "=" + value + "}";
	}
	
}
