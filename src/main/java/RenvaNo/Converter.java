package RenvaNo;

// Static value converters.
public class Converter {

	public static boolean toBoolean(String value) {
		if (value == null)
			return false;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") || value.equals("1");
	}

	public static double toNumber(String value) {
		return value == null || value.trim().length() == 0 ? 0 : Double.parseDouble(value.trim());
	}
}
