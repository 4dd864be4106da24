package RenvaNo;

// A single-value formatter whose method is format(value, params).
public abstract class BaseFormatter extends FormatterBase {
	public abstract String format(String value, String[] params) throws ServiceException;

	public String formatValue(String value, String[] options) throws ServiceException {
		return format(value, options);
	}
}
