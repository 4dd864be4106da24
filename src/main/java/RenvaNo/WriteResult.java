package RenvaNo;

// Outcome of a field value check: passed, or failed with a message.
public class WriteResult {
	private static final WriteResult EMPTY = new WriteResult(null);
	private final String message;

	private WriteResult(String message) {
		this.message = message;
	}

	public static WriteResult empty() {
		return EMPTY;
	}

	public static WriteResult failure(String message) {
		return new WriteResult(message);
	}

	public String getMessage() {
		return message;
	}
}
