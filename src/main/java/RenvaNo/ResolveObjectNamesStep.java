package RenvaNo;

import java.util.List;

// Completes table names with the catalog and schema the metadata finds them in; an ambiguous name is an error (TableReferenceResolver).
final class ResolveObjectNamesStep extends NormalizationStep {
	ResolveObjectNamesStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ResolveObjectNames, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new TableReferenceResolver(null, errors).visit(node, metadata, state);
	}
}
