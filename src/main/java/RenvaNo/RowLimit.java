package RenvaNo;

// A limit on what the source reads of a table: Ultimate, the rows (-1: none); Vertical, the index of the last column read per request.
public class RowLimit {
	public enum Kind { Ultimate, Vertical }

	private final Kind kind;
	private final int value;

	public RowLimit(Kind kind, int value) {
		this.kind = kind;
		this.value = value;
	}
}
