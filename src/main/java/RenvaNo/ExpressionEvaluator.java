package RenvaNo;

/**
 * Evaluates an operator on two operands.
 *
 */
public interface ExpressionEvaluator {

  /**
   * Evaluates the operator on the two operands.
   *
   * @param a Operand a for the expression.
   * @param b Operand b for the expression.
   * @param o The operator used in the expression.
   */
  public Object evaluate(Object a, Object b, FilterOperator o) throws Exception;

  // the evaluated expression compiled in the context (its session)
  public CompiledExpression compile(EvalContext context) throws Exception;

  // the value of the evaluated expression in the context (args: see CompiledExpression.evaluate)
  public Object evaluate(EvalContext context, Object args) throws Exception;
}
