package RenvaNo;

// Counts the rows an operation has pushed so far (kept in the statestore across pages).
public interface RowCounter {
	int count();

	void advance();
}
