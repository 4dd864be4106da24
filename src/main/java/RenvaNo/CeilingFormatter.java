package RenvaNo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * CeilingFormatter rounds the number up to an integer.
 */
public class CeilingFormatter extends FormatterBase implements Function
{
	/**
	 * Format the specified value.
	 * @param value The value.
	 * @param options The options.
	 * @return The formatted value.
	 * @throws ServiceException Throws when invalid paramter is specified.
	 */
	public String formatValue(String value, String[] options) throws ServiceException
	{
		BigDecimal decimal = NumberFormats.parseDecimal(value, BigDecimal.ZERO);

		// Ceiling of the decimal number.
		BigDecimal result = decimal.setScale(0, RoundingMode.CEILING);

		// The scale is already 0 here. CEILING rounds toward positive infinity, so 2.1 gives 3 and
		// -2.9 gives -2.
		return NumberFormats.formatDecimal(result);
	}
}
