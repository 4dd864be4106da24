package RenvaNo;

// left = right between columns of two joined tables (InnerFilterPropagator copies filters across it).
final class ColumnEquality {
	private final ColumnNode left;
	private final ColumnNode right;

	public ColumnEquality(ColumnNode left, ColumnNode right) {
		this.left = left;
		this.right = right;
	}

	// the other side when the column is one side, else null
	public ColumnNode match(ColumnNode column) {
		return InnerFilterPropagator.sameColumn(column, left) ? right : InnerFilterPropagator.sameColumn(column, right) ? left : null;
	}
}
