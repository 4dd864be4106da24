package RenvaNo;

// Session context that compiled expressions and evaluators are bound to.
public interface Context extends QueryOutput {
}
