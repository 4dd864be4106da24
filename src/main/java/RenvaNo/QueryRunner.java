package RenvaNo;

import java.util.List;

// Last stage of the TableExprWithQuery chain: reads the query from the derived table's source directly, with the
// derived table's WHERE AND-ed to its own.
final class QueryRunner extends AbstractNodeVisitor {
	public QueryRunner(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		FromTable query = (FromTable) node;
		FromTable inner = (FromTable) query.getSource().getQuery();
		AbstractQueryTask where = inner.getWhere() == null ? query.getWhere()
				: query.getWhere() == null ? inner.getWhere() : new BetweenExpression(inner.getWhere(), LogicalOperator.And, query.getWhere());
		query.setSource(inner.getSource());
		query.setWhere(where);
		visitNext(node, metadata, state);
	}
}
