package RenvaNo;

import java.util.HashSet;
import java.util.List;

// Gives the result columns of each query unique names: generated function names longer than 128 characters are cut
// (LongNameTruncator), then a repeated name gets a number: SELECT a, b AS a  ->  SELECT a, b AS a1.
final class FixUniqueAliasStep extends NormalizationStep {
	FixUniqueAliasStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.FixUniqueAlias, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new LongNameTruncator(null, errors).visit(node, metadata, state);
		super.handle(node, state);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<NamedSchemaElement> items = q.getColumns();
		HashSet<String> used = new HashSet<String>();
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i) instanceof IdExpression ? null : outputName(items.get(i)), unique = name;
			for (int n = 1; name != null && !used.add(unique.toLowerCase()); n++) {
				unique = name + n;
			}
			if (unique != null && !unique.equals(name)) {
				items.set(i, withAlias(items.get(i), unique));
			}
		}
	}
}
