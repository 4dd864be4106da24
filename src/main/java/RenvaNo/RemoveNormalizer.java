package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Third stage of the semi/anti join chain: takes the conditions the next stage (AlterNormalizer) turns into joins
// out of the WHERE and hands them to it.
final class RemoveNormalizer extends AbstractNodeVisitor {
	public RemoveNormalizer(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		FromTable query = (FromTable) node;
		if (next instanceof AlterNormalizer) {
			AlterNormalizer alter = (AlterNormalizer) next;
			List<Expression> kept = new ArrayList<Expression>();
			for (Expression p : PredicateNormalizer.conjuncts(query.getWhere())) {
				if (SemiAntiJoinChecker.isCandidate(p, alter.getType())) {
					alter.add(p);
				} else {
					kept.add(p);
				}
			}
			query.setWhere(PredicateNormalizer.and(kept));
		}
		visitNext(node, metadata, state);
	}
}
