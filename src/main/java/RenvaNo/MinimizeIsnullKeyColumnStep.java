package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A key column (unique in the metadata) is never null: in the WHERE of a query without outer joins, key IS NOT NULL is
// dropped and key IS NULL makes the WHERE false (1 = 0).
final class MinimizeIsnullKeyColumnStep extends NormalizationStep {
	MinimizeIsnullKeyColumnStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.MinimizeIsnullKeyColumn, metadata, errors);
	}

	@Override
	protected void query(FromTable q) throws Exception {
		if (q.getWhere() == null || hasOuterJoin(q.getSource()) || metadata == null) {
			return;
		}
		List<Principal> tables = tables(q);
		List<Expression> parts = split(q.getWhere(), AND), rest = new ArrayList<Expression>();
		for (Expression e : parts) {
			Bound b = Bound.of(e);
			boolean isNull = b != null && b.isNullTest(), notNull = b != null && b.op() == FilterOperator.IS_NOT && b.value().isNull();
			Expression column = b == null ? null : b.test.getLeft();
			if ((isNull || notNull) && column instanceof ColumnNode && isKey((ColumnNode) column, tables)) {
				if (isNull) {
					q.setWhere(constant(false));
					return;
				}
			} else {
				rest.add(e);
			}
		}
		if (rest.size() < parts.size()) {
			q.setWhere(join(rest, AND));
		}
	}

	private boolean isKey(ColumnNode column, List<Principal> tables) throws Exception {
		for (Principal t : tables) {
			boolean same = column.getTableName() == null ? tables.size() == 1 : column.getTableName().equalsIgnoreCase(qualifier(t));
			if (same && t.isTable()) {
				return RemoveDistinctIfColumnUniqueStep.isUnique(metadata, t, column.getName());
			}
		}
		return false;
	}
}
