package RenvaNo;

// A clause that follows a table source as written (e.g. FOR SYSTEM_TIME ..., TABLESAMPLE ...).
public class Role {
	private String text;

	public String getText() {
		return text;
	}
}
