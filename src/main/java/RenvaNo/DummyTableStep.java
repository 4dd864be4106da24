package RenvaNo;

import java.util.List;

// Gives a SELECT without FROM the stand-in table NO_TABLE_QUERY_TABLE (one row, no columns): SELECT 1  ->
// SELECT 1 FROM NO_TABLE_QUERY_TABLE.
final class DummyTableStep extends NormalizationStep {
	static final String TABLE = "NO_TABLE_QUERY_TABLE";

	DummyTableStep(List<Exception> errors) {
		super(NormalizationType.DummyTable, null, errors);
	}

	@Override
	protected boolean accepts(Node node) {
		return node instanceof Feature;
	}

	@Override
	protected void query(FromTable q) {
		if (q.getSource() == null) {
			q.setSource(Principal.named(TABLE).build());
		}
	}
}
