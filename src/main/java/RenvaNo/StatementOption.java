package RenvaNo;

// name = value option of a statement (LOAD FOLDER ... WITH).
public class StatementOption {
	private final String name;
	private final Expression value;

	public StatementOption(String name, Expression value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Expression getValue() {
		return value;
	}
}
