package RenvaNo;

import java.util.List;

// Gives derived tables and nested joins that have an alias the alias ANONYMOUSALIAS__<alias> (AnonymousAliasVisitor).
final class AnonymousAliasStep extends NormalizationStep {
	AnonymousAliasStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.AnonymousAlias, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new AnonymousAliasVisitor(null, errors).visit(node, metadata, state);
	}
}
