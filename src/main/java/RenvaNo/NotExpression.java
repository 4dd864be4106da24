package RenvaNo;

// NOT operand.
public class NotExpression extends AbstractQueryTask {
	private final Expression operand;

	public NotExpression(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public void execute(QueryVisitor visitor) throws Exception {
		visitor.visitExpression(this);
	}

	@Override
	public boolean handleFlag(boolean caseSensitive) {
		return operand instanceof AbstractQueryTask && ((AbstractQueryTask) operand).handleFlag(caseSensitive);
	}

	@Override
	public TypedValue createJob(boolean caseSensitive) {
		Boolean b = truth(((AbstractQueryTask) operand).createJob(caseSensitive));
		return valueOf(b == null ? null : Boolean.valueOf(!b));
	}

	@Override
	public Object clone() {
		return new NotExpression((Expression) operand.clone());
	}
}
