package RenvaNo;

import java.util.List;

// Replaces a select-list alias used by a later item of the same list by the expression it names:
// SELECT a * 2 AS x, x + 1 AS y  ->  SELECT a * 2 AS x, a * 2 + 1 AS y.
final class ReplaceAliasInProjectionStep extends NormalizationStep {
	ReplaceAliasInProjectionStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ReplaceAliasInProjection, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<NamedSchemaElement> items = q.getColumns();
		for (int i = 1; i < items.size(); i++) {
			int n = i;
			NamedSchemaElement item = items.get(i), whole = aliased(items, item, n);
			if (whole != null) {
				items.set(i, withAlias(valueOf(whole), outputName(item)));
				continue;
			}
			items.set(i, (NamedSchemaElement) TreeUtils.replace(item, null, new ExpressionReplacer() {
				public boolean shouldReplace(Expression node, Expression container) {
					return aliased(items, node, n) != null;
				}

				public Expression replace(Expression node, Expression container) {
					return valueOf(aliased(items, node, n));
				}
			}));
		}
	}
}
