package RenvaNo;

// A node of an ExpressionStack: a value (kind 0), or a pair of values (kind 1, ValuePair) whose value is both.
public class ExpressionNode {
	private final Object first, second;
	private int kind;

	public ExpressionNode(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public Object getValue() {
		return kind == 1 ? new Object[] { first, second } : first;
	}
}
