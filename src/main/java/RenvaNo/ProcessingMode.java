package RenvaNo;

// Which part of a query ExpressionRewriter is rewriting: the rest (NORMAL), the OFFSET or the LIMIT expression.
public enum ProcessingMode {
	NORMAL, OFFSET, LIMIT
}
