package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Last stage of the semi/anti join chain: joins each condition RemoveNormalizer took out of the WHERE to the FROM:
// x IN (SELECT c FROM ..) as LEFT SEMI JOIN (SELECT c FROM ..) AS SEMIJOIN_n ON x = SEMIJOIN_n.c, NOT IN as LEFT ANTI JOIN;
// EXISTS (SELECT .. FROM t WHERE w) as LEFT SEMI JOIN t ON w, NOT EXISTS as LEFT ANTI JOIN.
final class AlterNormalizer extends AbstractNodeVisitor {
	private final NormalizationType type;
	private final List<Expression> conditions = new ArrayList<Expression>();
	private int count;

	public AlterNormalizer(NormalizationType type, AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
		this.type = type;
	}

	public NormalizationType getType() {
		return type;
	}

	void add(Expression condition) {
		conditions.add(condition);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		FromTable query = (FromTable) node;
		Principal source = query.getSource();
		for (Expression p : conditions) {
			JoinType kind = p instanceof NotExpression ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI;
			Expression e = SemiAntiJoinChecker.positive(p);
			if (e instanceof InExpression) {
				Feature sub = ((ParenExpression) ((InExpression) e).getTarget()).getInner();
				String alias = "SEMIJOIN_" + ++count;
				ColumnReference column = new ColumnReference(Principal.named(alias).build(), SemiAntiJoinChecker.column(sub.getColumns().get(0)));
				AbstractQueryTask on = new ComparisonPredicate(((InExpression) e).getExpression(), FilterOperator.EQUAL, column);
				source = source.addJoin(new Binding(kind, Principal.named(null).feature(sub).alias(alias).build(), on));
			} else {
				FromTable sub = (FromTable) ((ParenExpression) e).getInner();
				source = source.addJoin(new Binding(kind, sub.getSource(), sub.getWhere()));
			}
		}
		conditions.clear();
		query.setSource(source);
		visitNext(node, metadata, state);
	}
}
