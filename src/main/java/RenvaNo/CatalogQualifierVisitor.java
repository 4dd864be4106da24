package RenvaNo;

import java.util.List;

// RemoveCatalogColumnQualifier: column references keep only their table qualifier (cat.schema.t.c becomes t.c),
// in every clause of the statement and of the queries nested in it.
final class CatalogQualifierVisitor extends AbstractNodeVisitor {
	public CatalogQualifierVisitor(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) {
		try {
			new ExpressionRewriter() {
				@Override
				protected Expression rewriteOperand(Expression e) throws Exception {
					if (!(e instanceof ColumnNode) || ((ColumnNode) e).getParent() == null) {
						return super.rewriteOperand(e);
					}
					ColumnNode c = (ColumnNode) e;
					Principal table = c.getParent();
					if (table.getCatalog() == null && table.getSchema() == null) {
						return e;
					}
					Principal bare = Principal.named(table.getName()).alias(table.getAlias()).build();
					return e instanceof IdExpression ? new IdExpression(bare) : new ColumnReference(bare, c.getName(), c.getAlias());
				}
			}.process(node);
			visitNext(node, metadata, state);
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
