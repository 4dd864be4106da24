package RenvaNo;

// An HTTP header read from "Name: value" text; a folded line adds to the value.
public class HeaderEntry extends NameValue {
	// the name is the first length characters of line
	public void setName(String line, int length) {
		name = line.substring(0, length).trim();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void appendValue(String text) {
		value = (value == null ? "" : value) + text;
	}
}
