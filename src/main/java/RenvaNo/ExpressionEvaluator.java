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
}
