package RenvaNo;

// left AND right, left OR right. The parser writes x BETWEEN a AND b as (x >= a AND x <= b).
public class BetweenExpression extends AbstractQueryTask {
	private final Expression left;
	private final LogicalOperator operator;
	private final Expression right;

	public BetweenExpression(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	public Expression getLower() {
		return left;
	}

	public Expression getUpper() {
		return right;
	}

	@Override
	public void execute(QueryVisitor visitor) throws Exception {
		visitor.visitExpression(this);
	}

	@Override
	public boolean handleFlag(boolean caseSensitive) {
		return left instanceof AbstractQueryTask && ((AbstractQueryTask) left).handleFlag(caseSensitive)
				&& right instanceof AbstractQueryTask && ((AbstractQueryTask) right).handleFlag(caseSensitive);
	}

	// three-valued AND / OR of the sides
	@Override
	public TypedValue createJob(boolean caseSensitive) {
		Boolean a = truth(((AbstractQueryTask) left).createJob(caseSensitive));
		Boolean b = truth(((AbstractQueryTask) right).createJob(caseSensitive));
		Boolean dominant = operator == LogicalOperator.Or;
		if (dominant.equals(a) || dominant.equals(b)) {
			return valueOf(dominant);
		}
		return valueOf(a == null || b == null ? null : Boolean.valueOf(!dominant));
	}

	@Override
	public Object clone() {
		return new BetweenExpression((Expression) left.clone(), operator, (Expression) right.clone());
	}
}
