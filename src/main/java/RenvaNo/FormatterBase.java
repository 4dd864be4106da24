package RenvaNo;

// A SingleValueFormatter usable as a Function.
public abstract class FormatterBase extends SingleValueFormatter {
	public String evaluate(String[] values, String[] options) throws ServiceException {
		return format(values, options);
	}
}
