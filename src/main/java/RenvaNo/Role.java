package RenvaNo;

// A clause that follows a table source as written (e.g. FOR SYSTEM_TIME ..., TABLESAMPLE ...).
public class Role {
	private final String text;

	public Role(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
