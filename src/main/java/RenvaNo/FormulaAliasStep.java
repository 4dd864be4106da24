package RenvaNo;

import java.util.List;

// Names the select items that have no name of their own (expressions, constants) Column0, Column1, .. (UnnamedColumnRenamer).
final class FormulaAliasStep extends NormalizationStep {
	FormulaAliasStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.FormulaAlias, metadata, errors);
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new UnnamedColumnRenamer(null, errors).visit(node, metadata, state);
	}
}
