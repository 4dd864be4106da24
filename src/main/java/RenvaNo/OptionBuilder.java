package RenvaNo;

public class OptionBuilder {
	/** long option */
	private String longOpt;

	/** option description */
	private String description;

	/** argument name */
	private String argName;

	/** is required? */
	private boolean required;

	/** the number of argument the option has */
	private int argCount = -1;

	/** whether the option has optional arguments */
	private boolean optionalArg;

	private void reset() {
		description = null;
		argName = "arg";
		longOpt = null;
		required = false;
		argCount = -1;
		optionalArg = false;
	}

	/**
	 * The next built option will use the following longopt value.
	 * 
	 * @param opt the long-option name of the Option.
	 * @return the OptionBuilder instance.
	 */
	public OptionBuilder setLongOpt(String opt) {
		longOpt = opt;
		return this;
	}

	/**
	 * Tells the specified option to take one argument
	 */
	public OptionBuilder setSingleArg() {
		argCount = 1;
		return this;
	}

	public OptionBuilder setArgName(String argName) {
		this.argName = argName;
		return this;
	}

	public OptionBuilder setOptionalArg() {
		argCount = 1;
		optionalArg = true;
		return this;
	}

	public OptionBuilder setDescription(String newDescription) {
		description = newDescription;
		return this;
	}
	
	public CliOption build() throws ServiceException {
		if (longOpt == null) {
			throw new ServiceException("OptionBuilder", OptionMessages.LONG_OPTION_MISSING);
		}

		return buildNamed(null);
	}

	public CliOption buildNamed(String name) throws ServiceException {

		CliOption ret = null;

		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(longOpt)) {
			throw new ServiceException("OptionBuilder", OptionMessages.NAME_MISSING);
		}

		try {

			ret = new CliOption(name, description);
			ret.setShortName(longOpt);
			ret.setRequired(required);
			ret.setOptionalArg(optionalArg);
			ret.setPosition(argCount);
			ret.setPrefix(argName);
		} finally {
			reset();
		}

		return ret;
	}
}
