package RenvaNo;

// A value of the evaluator: the value, its type code (java.sql.Types) and whether it is NULL.
public interface ValueNode {
	boolean isNull();

	int getType();

	Object getValue();
}
