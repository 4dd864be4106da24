package RenvaNo;

import java.math.BigDecimal;

// NumberParser's decimal helpers under ModeFunction's names.
public class DecimalUtils extends NumberParser {
	public static BigDecimal toDecimal(String s, BigDecimal def) {
		return parseDecimal(s, def);
	}

	public static String format(BigDecimal d) {
		return formatDecimal(d);
	}
}
