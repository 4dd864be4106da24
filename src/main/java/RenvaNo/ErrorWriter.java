package RenvaNo;

// Receives the text and the chained entries of an error (ChainedException.writeTo).
public interface ErrorWriter {
	void writeText(String text) throws Exception;

	void writeEntry(String category, int code, String sqlState, int line, int column) throws Exception;
}
