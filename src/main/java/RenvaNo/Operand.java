package RenvaNo;

// One operand of a ConditionalNode: a wrapped expression.
public class Operand implements Cloneable
{
	private final Expression expression;

	public Operand(Expression expression)
	{
		this.expression = expression;
	}

	public Expression getExpression()
	{
		return expression;
	}

	@Override
	public Object clone()
	{
		return new Operand(expression == null ? null : (Expression) expression.clone());
	}
}
