package RenvaNo;

// Callback of TreeUtils.replace: which nodes of an expression tree to replace and by what (container: the parent node).
// Implement one name of each pair: shouldReplace / canReplace / matchExpression and replace / resolveColumn / replacement.
public interface ExpressionReplacer {
	default boolean shouldReplace(Expression node, Expression container) {
		return canReplace(node, container);
	}

	default boolean canReplace(Expression node, Expression container) {
		return matchExpression(node, container);
	}

	default boolean matchExpression(Expression node, Expression container) {
		return false;
	}

	default Expression replace(Expression node, Expression container) {
		return resolveColumn(node, container);
	}

	default Expression resolveColumn(Expression node, Expression container) {
		return replacement(node, container);
	}

	default Expression replacement(Expression node, Expression container) {
		return node;
	}
}
