package RenvaNo;

import java.util.List;

// Keeps only column equalities between two tables in the ON of inner joins: the other criteria go to WHERE, and an inner
// join left without an equality becomes a CROSS JOIN.
final class EquiInnerJoinStep extends NormalizationStep {
	EquiInnerJoinStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.EquiInnerJoin, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CriteriaInJoinStep.moveJoinCriteria(q, c -> TreeUtils.isColumnComparison(c) && ((ComparisonPredicate) c).getOperator() == FilterOperator.EQUAL
				&& !((ComparisonPredicate) c).isNegated() && tablesOf(c) != null && tablesOf(c).size() == 2);
	}
}
