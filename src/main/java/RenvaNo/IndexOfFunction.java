/*
 * Formula function that returns the 1-based position of the first argument equal to the first
 * element, or -1 if none matches. For example, arguments [x, y] with element y give 2.
 */
package RenvaNo;

public class IndexOfFunction implements FormulaFunction {

	@Override
	public String apply(String[] functionArguments, String[] currentElements) throws ServiceException {
		if (currentElements.length < 1) {
			throw new ServiceException(StringUtils.nameOf(this), "You must set one parameter.");
		}

		for (int i = 0; i < functionArguments.length; i++) {
			if (functionArguments[i] != null && functionArguments[i].equals(currentElements[0])) {
				return StringUtils.intToString(i + 1);
			}
		}
		return StringUtils.intToString(-1);
	}
}
