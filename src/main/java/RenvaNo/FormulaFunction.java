package RenvaNo;

// Function under the name apply; an implementation defines one of the two.
public interface FormulaFunction extends Function {
	default String apply(String[] values, String[] args) throws ServiceException {
		return evaluate(values, args);
	}

	default String evaluate(String[] values, String[] args) throws ServiceException {
		return apply(values, args);
	}
}
