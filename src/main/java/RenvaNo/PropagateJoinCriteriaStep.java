package RenvaNo;

import java.util.List;

// Copies WHERE criteria on a column to the columns inner joins make equal to it: a.x = b.y, a.x = 1  ->  also b.y = 1 (InnerFilterPropagator).
final class PropagateJoinCriteriaStep extends NormalizationStep {
	PropagateJoinCriteriaStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.PropagateJoinCriteria, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new InnerFilterPropagator(null, errors).visit(node, metadata, state);
	}
}
