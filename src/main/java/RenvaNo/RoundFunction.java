package RenvaNo;

import java.text.DecimalFormat;

/**
 * {CM}PRIVATE_START{CM} Round Function {CM}PRIVATE_END{CM}
 */
public class RoundFunction extends FunctionBase implements Function {
	public RoundFunction() {
	}

	/**
	 * <h4>ROUND</h4>
	 * 
	 * Synopsis: <c>ROUND(number,n)</c>
	 * 
	 * Returns a value of decimal data type rounded to the specified number of places to the right of the decimal
	 * point. The second argument defines the number of decimal places in the result, and must be a valid positive or
	 * negative integer value. A non-zero optional third argument selects the alternate rounding mode.
	 */
	@Override
	public String evaluate(String args[]) throws ServiceException {
		// Parsing validation of the provided arguments
		if (args.length < 2)
			throw ExceptionFactory.create("ROUND", "You must set at least two parameters.");
		// Two or three arguments are accepted. The third is optional.
		if (args.length > 3)
			throw ExceptionFactory.create("ROUND", "You can set at most three parameters.");

		int precisionToSet = 0;
		int locatePoint = args[0].indexOf('.');
		if (locatePoint > -1) {
			int startIndex = locatePoint + 1;
			// Counts the characters after the first '.', for example "2.345" gives 3. An exponent
			// form such as "1.5E3" also counts "5E3" as 3.
			precisionToSet = args[0].substring(startIndex).length();
		}

		double valueToConvert[] = new double[1];
		if (!NumberParser.tryParseDouble(args[0], valueToConvert))
			NumberParser.throwNotNumeric("ROUND", args[0]);

		// Parsing validation of the provided arguments
		int accuracy[] = new int[1];
		if (!NumberParser.tryParseInt(args[1], accuracy))
			NumberParser.throwNotInteger("ROUND", args[1]);

		int roundTechnique[] = new int[1];
		// A non-zero third argument switches the rounding mode
		boolean halfRound = false;
		if (args.length > 2) {
			if (!NumberParser.tryParseInt(args[2], roundTechnique))
				NumberParser.throwNotInteger("ROUND", args[2]);

			// Any nonzero third argument, negative included, selects half-even rounding.
			if (roundTechnique[0] != 0) {
				halfRound = true;
			}
		}

		// Round the value to the number of decimals it was written with
		double res = NumberParser.roundHalfUp(precisionToSet, valueToConvert[0]);
		if (halfRound) {
			res = NumberParser.roundHalfEven(accuracy[0], res);
		} else {
			res = NumberParser.roundHalfUp(accuracy[0], res);
		}

		// With '#', a nonzero result below one prints without a leading zero, for example ".5".
		String location = (res == 0) ? "0" : "#";
		// At most as many decimals as the input had and as were requested are shown.
		// ROUND("2.345", 2) uses pattern "#.00", and a negative count shows none.
		int decimalsToShow = Math.min(precisionToSet, accuracy[0]);
		if (decimalsToShow > 0) {
			location = location + "." + new ZeroPadder().repeat(new String[] { "0", new Integer(decimalsToShow).toString() });
		}

		DecimalFormat format = new DecimalFormat(location);

		return format.format(res);
	}
}
