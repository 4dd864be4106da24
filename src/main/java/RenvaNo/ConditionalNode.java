package RenvaNo;

/**
* A conditional expression node with a child expression and two operands.
*/
public final class ConditionalNode extends Expression
{
	/**
	 * Instantiates a ConditionalNode expression object.
	 * @param nullable The nullable flag.
	 * @param child The child expression.
	 * @param left The left operand to the child node.
	 * @param right The right operand to the child node, may be null.
	 */
	public ConditionalNode(boolean nullable, Expression child, Operand left, Operand right)
	{
		// All fields are final, so clone() has to build a new node through this constructor.
		this.nullable = nullable;
		this.child = child;
		leftOperand = left;
		rightOperand = right;
	}

	/**
	 * Indicates whether the expression is an constant expression.
	 * @return true if it is a constant expression, otherwise return false.
	 */
	public boolean isConstant()
	{
		// Always non-constant, whatever the child and operands are.
		return false;
	}

	/**
	 * Gets the result type of the expression.
	 * @return The result type of the expression.
	 */
	public TypedValue getResultType()
	{
		// The result type is always the null typed value, regardless of the operands.
		return TypedValue.getNull();
	}

	/**
	 * Clones the Expression object.
	 * @return a clone of the Expression object.
	 */
	public Object clone()
	{
		// The right operand is optional, so it is cloned only when present. The child and left
		// operand must be non-null, or clone throws a NullPointerException.
		return new ConditionalNode(nullable, (Expression)child.clone(), (Operand)leftOperand.clone(),
			null == rightOperand ? null : (Operand)rightOperand.clone());
	}

	/**
	 * Copies the properties from the specified value to this instance.
	 * @param value The Expression instance to copy from.
	 */
	protected void copyFrom(Expression value)
	{
	}

	/**
	 * Gets the nullable flag.
	 * @return The nullable flag.
	 */
	public boolean isNullable() { return nullable; }

	/** The nullable flag. */
	private final boolean nullable;

	/**
	 * Gets the right operand to the child node.
	 * @return The right operand to the child node.
	 */
	public Operand getRightOperand() { return rightOperand; }

	/** The right operand to the child node. */
	private final Operand rightOperand;

	/**
	 * Gets the left operand to the child node.
	 * @return The left operand to the child node.
	 */
	public Operand getLeftOperand() { return leftOperand; }

	/** The left operand to the child node. */
	private final Operand leftOperand;

	/**
	 * Gets the child expression.
	 * @return The child expression.
	 */
	public Expression getChild() { return child; }

	/** The child expression. */
	private final Expression child;
}
