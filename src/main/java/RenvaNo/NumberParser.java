package RenvaNo;

import java.math.BigDecimal;
import java.math.RoundingMode;

// Number parsing, rounding and formatting for the functions, with their errors for arguments that are not numbers.
public class NumberParser {
	public static boolean tryParse(String s, double[] out) {
		try {
			out[0] = Double.parseDouble(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean tryParseDouble(String s, double[] out) {
		return tryParse(s, out);
	}

	public static boolean tryParseInt(String s, int[] out) {
		try {
			out[0] = Integer.parseInt(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static long parseLong(String s) {
		return Long.parseLong(s.trim());
	}

	public static void reportInvalid(String function, String value) throws ServiceException {
		throw ExceptionFactory.create(function, "The value '{0}' is not a valid number.", value);
	}

	public static void throwNotNumeric(String function, String value) throws ServiceException {
		reportInvalid(function, value);
	}

	public static void throwNotInteger(String function, String value) throws ServiceException {
		throw ExceptionFactory.create(function, "The value '{0}' is not a valid integer.", value);
	}

	public static double roundHalfUp(int digits, double value) {
		return round(digits, value, RoundingMode.HALF_UP);
	}

	public static double roundHalfEven(int digits, double value) {
		return round(digits, value, RoundingMode.HALF_EVEN);
	}

	private static double round(int digits, double value, RoundingMode mode) {
		return new BigDecimal(Double.toString(value)).setScale(digits, mode).doubleValue();
	}

	// the decimal in s, or def when s is not a number
	public static BigDecimal parseDecimal(String s, BigDecimal def) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static String formatDecimal(BigDecimal d) {
		return d.stripTrailingZeros().toPlainString();
	}
}
