package RenvaNo;

import java.util.List;

// First stage of the TableExprWithQuery chain (ExecutionVisitor): finds each query whose FROM is one derived table
// with a plain query (one FROM source; no DISTINCT, grouping, aggregates, windows, ORDER BY or LIMIT) and hands it to
// the next stages, which merge the derived table into it. Nested queries are done first.
final class DetailRunner extends AbstractNodeVisitor {
	public DetailRunner(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	public void run(Feature query, MetadataProvider metadata, SessionState state) {
		visitSafely(query, metadata, state);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		if (enterQuery(node, FromTable.class, metadata, state)) {
			return;
		}
		Principal source = ((FromTable) node).getSource();
		if (source != null && source.getQuery() instanceof FromTable && source.getAlias() != null && !source.hasJoin()
				&& source.getSyncSpec() == null && isPlain((FromTable) source.getQuery())) {
			visitNext(node, metadata, state);
		}
	}

	static boolean isPlain(FromTable q) {
		return q.getSource() != null && !q.isDistinct() && q.getGroupBy().isEmpty() && q.getHaving() == null && q.getOrderBy().isEmpty()
				&& q.getLimit() == null && q.getOffset() == null && !AggregateQueryChecks.containsAggregate(q.getColumns()) && q.getWindow() == null;
	}
}
