package RenvaNo;

import java.util.Vector;

public class CliOption {
	// linking fields
	private String longName;
	private String shortName;
	
	private String defaultValue;
	
	// additional properties
	private boolean present = false;
	private boolean required;
	private boolean optionalArg;
	
	// positive values indicate a positional option
	private int position = -1;
	
	// value from the cli
	private Vector<String> values = new Vector<String>();
	
	CliOption(String longName, String defaultValue) {
		this(longName, null, -1, defaultValue);
	}

	CliOption(String longName, String shortName, int position, String defaultValue) {
		this.longName = longName;
		this.shortName = shortName;
		this.position = position;
		this.defaultValue = defaultValue;
	}
	
	public void addValue(String value) {
		this.values.add(value);
	}
	
	public void clearValues() {
		this.values.clear();
	}
	
	/**
	 * Gets whether or not this option was present in the cli
	 */
	public boolean isPresent() {
		return this.present;
	}
	
	/**
	 * Returns the name of this option, defaults to long name
	 */
	public String getName() {
		if (this.longName == null) {
			return this.shortName;
		}
		
		return this.longName;
	}
	
	/**
	 * Returns the prefix, if set, for this option.
	 */
	public String getPrefix() {
		return this.prefix;
	}
	
	/**
	 * Returns the long name of this option.
	 */
	public String getLongName() {
		return this.longName;
	}
	
	/**
	 * Returns the short name (alias) of this option.
	 */
	public String getShortName() {
		return this.shortName;
	}
	
	public Vector<String> getValues() {
		return this.values;
	}
	
	public String getDefaultValue() {
		return this.defaultValue;
	}
	
	public boolean isPositional() {
		return this.position > 0;
	}
	
	public boolean hasPrefix() {
		return this.prefix != null && this.prefix.length() > 0;
	}
	
	public boolean hasShortName() {
		return this.shortName != null;
	}
	
	public boolean isRequired() {
		return this.required;
	}
	
	public boolean hasOptionalArg() {
		return this.optionalArg;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public void setPresent(boolean present) {
		this.present = present;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public void setOptionalArg(boolean optionalArg) {
		this.optionalArg = optionalArg;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	private String prefix = "arg";

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
