package RenvaNo;

/**
 * Singleton validator that checks string values against the field's comma-separated allowed list.
 * Values of any other type always pass.
 */
public class AllowedValuesValidator implements Validator {

	// Static instance of the validator
	public static final AllowedValuesValidator instance = new AllowedValuesValidator();

	// Private constructor
	private AllowedValuesValidator() {
	}

	// Gets the instance of the validator
	public static AllowedValuesValidator getInstance() {
		// Return the instance
		return instance;
	}

	// Validates the value against the constraints
	@Override
	public WriteResult validate(FieldInfo field, Object value, RequestContext validationContext) throws ServiceException {

		// Handle string values
		if (value instanceof String) {

			// Check if it matches the name
			if (StringUtils.equalsIgnoreCase((String) value, field.name)) {
				// Skip it
				return WriteResult.empty();
			}

			// Get the allowed values
			String[] values = StringUtils.split(field.allowedValues, ",");
			// A value equal to the field name, ignoring case, was accepted above. Every other
			// string must match one of the split entries, or it fails and the message lists the
			// full allowed list.
			boolean found = StringUtils.containsValue(values, (String) value, true);
			if (!found) {
				// Not found
				return WriteResult.failure("The value '" + value + "' is not allowed. Possible values are: '" + field.allowedValues + "'");
			}
		}

		// Passed
		return WriteResult.empty();
	}
}
