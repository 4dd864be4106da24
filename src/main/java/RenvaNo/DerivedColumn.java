package RenvaNo;

// A select item that stands for an expression (QueryElement; getExpression() is null for plain columns).
public interface DerivedColumn {
	Expression getExpression();
}
