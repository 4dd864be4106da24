package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Second stage of the semi/anti join chain: moves the IN / EXISTS subquery conditions to the end of the WHERE chain.
final class OrderNormalizer extends AbstractNodeVisitor {
	public OrderNormalizer(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		FromTable query = (FromTable) node;
		List<Expression> plain = new ArrayList<Expression>(), subqueries = new ArrayList<Expression>();
		for (Expression p : PredicateNormalizer.conjuncts(query.getWhere())) {
			Expression e = SemiAntiJoinChecker.positive(p);
			(e instanceof InExpression || e instanceof ParenExpression ? subqueries : plain).add(p);
		}
		plain.addAll(subqueries);
		query.setWhere(PredicateNormalizer.and(plain));
		visitNext(node, metadata, state);
	}
}
