package RenvaNo;

/**
 * The IgnoreFilter object defines an IGNORE special filter.
 */
public class IgnoreFilter extends FunctionCall {

	private final String label;

	public IgnoreFilter(String name, CloneableList<Expression> parameters, RowSetHolder source, String label) {
		super(name, parameters, source);

		this.label = label;
	}

	public IgnoreFilter(String name, String castAs, CloneableList<Expression> 
		parameters, boolean distinct, RowSetHolder source, String label) {
		super(name, castAs, parameters, distinct, source);

		this.label = label;
	}
	
	@Override
	public Object clone() {
		// The label is final, so it goes through the constructor. copyFrom then brings over the
		// rest of this call's state.
		final IgnoreFilter r = new IgnoreFilter(getName(), getCastAs(), getArguments(), isDistinct(), getFormatter(), label);
		r.copyFrom(this);
		return r;
	}

	/**
	 * Return the designated label of the IDs to be ignored.
	 * @return The designated label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Tell if the IDs need to be ignored.
	 * @return <CODE>true</CODE> if the IDs are to be ignored, otherwise <CODE>false</CODE>.
	 */
	public boolean isIgnored() {
		// Only a label equal to "IGNORE", in any letter case, returns true.
		return StringUtils.equalsIgnoreCase("IGNORE", label);
	}
}
