package RenvaNo;

// A function call element.
public interface FunctionNode {
	CloneableList<Expression> getArguments();
}
