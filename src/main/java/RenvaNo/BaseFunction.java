package RenvaNo;

// A single-value formatter whose method is pad(value, params).
public abstract class BaseFunction extends FormatterBase {
	public abstract String pad(String value, String[] params) throws ServiceException;

	public String formatValue(String value, String[] options) throws ServiceException {
		return pad(value, options);
	}
}
