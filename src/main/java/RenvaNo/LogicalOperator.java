package RenvaNo;

// Operator of a BetweenExpression used as AND/OR.
public enum LogicalOperator {
	And,
	Or,
	Unknown
}
