package RenvaNo;

// A formatter function: the values of an attribute (for a SQL call, its first argument) and the function's parameters give a text.
public interface Function {
	String evaluate(String[] values, String[] args) throws ServiceException;
}
