package RenvaNo;

public interface LineLogger {

	/**
	 * Log a single line of text.
	 */
	public void log(int severity, String data);

	/**
	 * Log out an error.
	 */
	public void logError(int severity, String data);

	/**
	 * Log out a two part message.
	 */
	public void logWithDetail(int severity, String data, String details);
}
