package RenvaNo;

import java.util.StringTokenizer;

// Splits a text at any of the delimiter characters into its non-empty lines, trimmed if asked.
public class LineTokenizer {
	private StringTokenizer tokens = new StringTokenizer("");
	private boolean trimLines;

	public void init(String text, String delimiters) {
		tokens = new StringTokenizer(text == null ? "" : text, delimiters);
	}

	public void setTrimLines(boolean trimLines) {
		this.trimLines = trimLines;
	}

	public boolean hasMore() {
		return tokens.hasMoreTokens();
	}

	public String next() {
		String line = tokens.nextToken();
		return trimLines ? line.trim() : line;
	}
}
