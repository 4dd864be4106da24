package RenvaNo;

// A ValueNode holding a value; a subclass may compute it (as ConcatenatedValue does), copy and clear it.
public abstract class ValueBase implements ValueNode {
	private Object value;

	protected ValueBase(Object value) {
		this.value = value;
	}

	protected abstract ValueBase copy();

	protected abstract void clear();

	public boolean isNull() {
		return getValue() == null;
	}

	public int getType() {
		return ExpressionCompiler.typed(getValue()).getSqlType();
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
