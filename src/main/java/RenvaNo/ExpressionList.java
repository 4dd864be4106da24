package RenvaNo;

// A list of syntax tree items (arguments, select items, value rows, joins).
public class ExpressionList<T> extends CloneableList<T> {
	public ExpressionList() {
	}

	@SafeVarargs
	public ExpressionList(T... items) {
		for (T item : items) {
			add(item);
		}
	}

	// the list itself when it is an ExpressionList, else a copy of it
	public static <T> ExpressionList<T> of(CloneableList<T> list) {
		if (list instanceof ExpressionList || list == null) {
			return list == null ? new ExpressionList<T>() : (ExpressionList<T>) list;
		}
		ExpressionList<T> copy = new ExpressionList<T>();
		copy.addAll(list);
		return copy;
	}

	public ExpressionList<T> getItems() {
		return this;
	}

	public ExpressionList<T> getExpressions() {
		return this;
	}

	@Override
	public Object clone() {
		ExpressionList<Object> copy = new ExpressionList<Object>();
		copy.addAll((CloneableList<?>) super.clone());
		return copy;
	}
}
