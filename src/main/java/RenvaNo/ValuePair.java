/*
 * An expression node holding two operands and marked with kind 1.
 */
package RenvaNo;

public class ValuePair extends ExpressionNode
{
    public ValuePair(Object a, Object b)
    {
        super(a, b);
        setKind(1);
    }
}
