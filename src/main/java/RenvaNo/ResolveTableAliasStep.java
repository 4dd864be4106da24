package RenvaNo;

import java.util.List;

// Binds the columns qualified by a table alias to the table the alias stands for (SubqueryRewriter).
final class ResolveTableAliasStep extends NormalizationStep {
	ResolveTableAliasStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ResolveTableAlias, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new SubqueryRewriter(null, errors).visit(node, metadata, state);
	}
}
