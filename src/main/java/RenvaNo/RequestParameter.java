package RenvaNo;

// A configuration request of a SOAP client ("Name", "Name[i]" or "Name=Value") as its applyConfig reads it.
public class RequestParameter extends ParamReader {
	public RequestParameter(String text) {
		super(text);
	}

	public boolean nameIs(String name) {
		return isName(name);
	}

	public boolean hasName(String name) {
		return isName(name);
	}

	public boolean isQuery() {
		return isGet();
	}

	public String getText() {
		return getValue();
	}

	public boolean getBoolean() {
		return getBooleanValue();
	}

	public int getInt() {
		return StringUtils.toInt(getValue() == null ? null : getValue().trim(), 0);
	}
}
