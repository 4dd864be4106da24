package RenvaNo;

// The kind of a table source of FROM: the first table, a joined table (JoinPart), a nested join "(a JOIN b)",
// a derived table (NestedQuery), a table-valued function or a pivot.
public enum TableNodeType {
	SimpleTable, JoinPart, NestedJoin, NestedQuery, TVF, Pivot
}
