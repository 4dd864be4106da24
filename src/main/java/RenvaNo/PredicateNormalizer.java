package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// First stage of the semi/anti join chain (SemiAntiJoinRunner): writes each query's WHERE as a flat AND chain
// (NOT NOT p is p), then runs the next stage; also the AND helpers of the chain.
final class PredicateNormalizer extends AbstractNodeVisitor {
	public PredicateNormalizer(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	public void normalize(Feature query, MetadataProvider metadata, SessionState state) {
		visitSafely(query, metadata, state);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		if (enterQuery(node, FromTable.class, metadata, state)) {
			return;
		}
		FromTable query = (FromTable) node;
		List<Expression> parts = new ArrayList<Expression>();
		for (Expression p : conjuncts(query.getWhere())) {
			boolean twice = p instanceof NotExpression && ((NotExpression) p).getOperand() instanceof NotExpression;
			parts.add(twice ? ((NotExpression) ((NotExpression) p).getOperand()).getOperand() : p);
		}
		query.setWhere(and(parts));
		visitNext(node, metadata, state);
	}

	// the AND-ed parts of a condition, in order
	static List<Expression> conjuncts(Expression p) {
		List<Expression> list = new ArrayList<Expression>();
		if (p instanceof BetweenExpression && ((BetweenExpression) p).getOperator() == LogicalOperator.And) {
			list.addAll(conjuncts(((BetweenExpression) p).getLeft()));
			list.addAll(conjuncts(((BetweenExpression) p).getRight()));
		} else if (p != null) {
			list.add(p);
		}
		return list;
	}

	// the parts AND-ed left to right, null for none
	static AbstractQueryTask and(List<Expression> parts) {
		Expression result = null;
		for (Expression p : parts) {
			result = result == null ? p : new BetweenExpression(result, LogicalOperator.And, p);
		}
		return (AbstractQueryTask) result;
	}
}
