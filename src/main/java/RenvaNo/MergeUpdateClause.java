package RenvaNo;

/**
 * This class represents the UPDATE Clause in a MERGE statement
 */
public class MergeUpdateClause extends QueryClause {

	private CloneableList<QueryElement> elements;
	
	/**
	 * Constructor
	 * @param elements the list of query elements
	 */
	public MergeUpdateClause(CloneableList<QueryElement> elements) {
		super(QueryClauseType.MERGE_UPDATE);
		// The list is stored as given, not copied. getElements returns this same list, so changes
		// made through either reference show in both.
		this.elements = elements;
	}
	
	/**
	 * Returns the list of query elements
	 * @return the list of query elements
	 */
	public CloneableList<QueryElement> getElements() {
		return elements;
	}
}
