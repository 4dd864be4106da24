package RenvaNo;

// expression IN (subquery); the target is the subquery (a ParenExpression as the parser builds it).
public class InExpression extends AbstractQueryTask {
	private final Expression expression;
	private final Expression target;

	public InExpression(Expression expression, Expression target) {
		this.expression = expression;
		this.target = target;
	}

	public Expression getExpression() {
		return expression;
	}

	public Expression getOperand() {
		return expression;
	}

	public Expression getTarget() {
		return target;
	}

	@Override
	public void execute(QueryVisitor visitor) throws Exception {
		visitor.visitExpression(this);
	}

	// needs the rows of the subquery: never evaluated without data
	@Override
	public boolean handleFlag(boolean caseSensitive) {
		return false;
	}

	@Override
	public TypedValue createJob(boolean caseSensitive) {
		return TypedValue.getNull();
	}

	@Override
	public Object clone() {
		return new InExpression((Expression) expression.clone(), (Expression) target.clone());
	}
}
