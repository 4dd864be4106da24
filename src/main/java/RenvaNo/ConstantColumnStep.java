package RenvaNo;

import java.util.List;

// Computes the select items that are constant expressions, keeping their result name: SELECT 1 + 2  ->  SELECT 3 AS "1 + 2".
final class ConstantColumnStep extends NormalizationStep {
	ConstantColumnStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ConstantColumn, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<NamedSchemaElement> items = q.getColumns();
		for (int i = 0; i < items.size(); i++) {
			Expression e = items.get(i).getExpression();
			if (e != null && !(e instanceof WildcardExpression) && isValue(e)) {
				try {
					items.set(i, withAlias(new LiteralExpression(e.evaluate()), outputName(items.get(i))));
				} catch (ArithmeticException | NumberFormatException notNumbers) {
					// left for the query to report
				}
			}
		}
	}
}
