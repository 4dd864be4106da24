package RenvaNo;

// What alterColumnType did to a cache table column: added it, changed its type, or nothing (a type change not allowed is reported, not applied).
public class ColumnAlteration {
	public enum Kind { NONE, ADDED, TYPE_CHANGED, TYPE_DIFFERS }

	private final String column;
	private final Kind kind;

	public ColumnAlteration(String column, Kind kind) {
		this.column = column;
		this.kind = kind;
	}
}
