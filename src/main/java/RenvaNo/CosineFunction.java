/*
 * Formula function that parses its first element as a number and returns that number's cosine as a
 * string. A call with no elements is an error.
 */
package RenvaNo;

public class CosineFunction extends FunctionBase implements FormulaFunction {

	@Override
	public String evaluate(String[] currentElements) throws ServiceException {
		if (currentElements.length < 1) {
			throw ExceptionFactory.create("COS", "You must set one parameter.", new Object[0]);
		}

	    // The single-slot array lets tryParse hand back the parsed value.
	    double xDouble[] = new double[1];
	    if (!NumberParser.tryParse(currentElements[0], xDouble)) {
	        NumberParser.reportInvalid("COS", currentElements[0]);
	    }

	    double resultCos = Math.cos(xDouble[0]);
	    return "" + resultCos;

	}

}
