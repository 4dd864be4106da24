package RenvaNo;

// A formatted error text (ErrorFactory.formatMessage) to put in an exception.
public class ErrorMessage {
	private final String text;

	public ErrorMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String toText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
