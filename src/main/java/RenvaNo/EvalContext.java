package RenvaNo;

// A QueryExecutionContext whose converters are read by direction: input (values coming in) or output.
public abstract class EvalContext extends QueryExecutionContext {
	public ValueConverter getConverter(boolean input) {
		return input ? getStartKey() : getEndKey();
	}
}
