package RenvaNo;

public enum PivotType {
	PIVOT,
	UNPIVOT
}
