package RenvaNo;

import java.util.Hashtable;

public class OptionsBuilder {

	private Hashtable<NormalizationType, Object> options = new Hashtable<NormalizationType, Object>();

	/**
	 * Add a normalization option.
	 * 
	 * @param key
	 *            The option key
	 * @param value
	 *            The option value
	 * @return OptionsBuilder
	 */
	public OptionsBuilder withOption(NormalizationType key, Object value) {
		// The first value for a key wins; later calls with the same key are ignored. Hashtable
		// rejects null keys and values with a NullPointerException.
		this.putIfAbsent(key, value);
		return this;
	}

	/**
	 * Check if an option is enabled or not.
	 * 
	 * @param option
	 *            The option
	 * @return boolean
	 */
	public boolean isEnabled(NormalizationType option) {
		return this.getBoolean(option, false);
	}

	/**
	 * Retrieve boolean.
	 * 
	 * @param option
	 *            The option
	 * @param fallback
	 *            The default value
	 * @return boolean
	 */
	public boolean getBoolean(NormalizationType option, boolean fallback) {
		Object value = this.lookup(option);

		// A value that is not a Boolean yields the fallback.
		if (value instanceof Boolean)
			return (boolean) value;

		return fallback;
	}

	/**
	 * Build the options.
	 *
	 * @return NormalizationOptions
	 */
	public NormalizationOptions build() {
		return new NormalizationOptions(this);
	}

	/**
	 * Put the option only if it doesn't already exist.
	 * 
	 * @param option
	 *            The option
	 * @param value
	 *            The value
	 */
	private void putIfAbsent(NormalizationType option, Object value) {
		if (!this.options.containsKey(option))
			this.options.put(option, value);
	}

	/**
	 * Lookup and return a value for a given option.
	 * 
	 * @param option
	 *            The option
	 * @return Object
	 */
	private Object lookup(NormalizationType option) {
		// Hashtable holds no null values, so a null result always means the key is absent.
		if (this.options.containsKey(option)) {
			return this.options.get(option);
		}

		return null;
	}

}
