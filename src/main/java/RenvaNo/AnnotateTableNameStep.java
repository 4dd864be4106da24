package RenvaNo;

import java.util.List;

// Qualifies each unqualified column with the table that has it (metadata), expands * per table; an unknown or ambiguous column is an error in strict binding (ColumnResolvingRewriter).
final class AnnotateTableNameStep extends NormalizationStep {
	AnnotateTableNameStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.AnnotateTableName, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new ColumnResolvingRewriter(null, errors).visit(node, metadata, state);
	}
}
