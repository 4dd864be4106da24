package RenvaNo;

// left IS [NOT] DISTINCT FROM right as a select item; negated for IS NOT DISTINCT FROM.
public interface DistinctFromExpression {
	Expression getLeft();

	Expression getRight();

	boolean isNegated();
}
