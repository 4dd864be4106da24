package RenvaNo;

// A Function over one value.
public interface StringFunction extends Function {
	String formatValue(String value, String[] args) throws ServiceException;

	default String evaluate(String[] values, String[] args) throws ServiceException {
		return formatValue(values.length > 0 ? values[0] : "", args);
	}
}
