package RenvaNo;

/**
 * SingleValueFormatter formats single valued string descriptions.
 */
public abstract class SingleValueFormatter
{
	/**
	 * Formats single attribute value with the specified options.
	 * @param value The attribute value.
	 * @param options The options.
	 * @return The formatted value.
	 * @throws ServiceException Throws when invalid argument is specified.
	 */
	public abstract String formatValue(String value, String[] options) throws ServiceException;

	/**
	 * Formats the specified value.
	 * @param values The attribute values.
	 * @param options The options.
	 * @return The formatted value.
	 * @throws ServiceException Throws when invalid paramter is specified.
	 */
	public String format(String[] values, String[] options) throws ServiceException
	{
		try
		{
			// Exactly one value is accepted. A null array fails here and is rewrapped below.
			if (values.length > 1)
			{
				throw new ServiceException(StringUtils.getClassName(this), "This formatter accepts only single valued attributes.");
			}
			else if (values.length < 1)
			{
				throw new ServiceException(StringUtils.getClassName(this), "Attribute value is required.");
			}

			return formatValue(values[0], options);
		}
		catch (Exception exc)
		{
			// Every exception is rewrapped with this class name and its message, including the
			// ServiceExceptions thrown above and by formatValue.
			throw new ServiceException(StringUtils.getClassName(this), StringUtils.getMessage(exc));
		}
	}
}
