package RenvaNo;

// A configuration request "Name" (get), "Name[i]" (get at index) or "Name=Value" (set) as SharePointSoapClient.handleProperty reads it.
public class ParamReader {
	private final String name;
	private final String value;
	private final int index;

	public ParamReader(String text) {
		int eq = text.indexOf('=');
		String n = eq < 0 ? text : text.substring(0, eq);
		value = eq < 0 ? null : text.substring(eq + 1);
		int br = n.indexOf('[');
		index = br > 0 && n.endsWith("]") ? Integer.parseInt(n.substring(br + 1, n.length() - 1).trim()) : 0;
		name = (br > 0 ? n.substring(0, br) : n).trim();
	}

	public boolean isName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public boolean isGet() {
		return value == null;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public boolean getBooleanValue() {
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}
}
