package RenvaNo;

// One side of a string predicate being turned into an OData function call: the column text or the literal value.
public class FilterTerm {
	public String text;
	public String value;

	public FilterTerm(String text, String value) {
		this.text = text;
		this.value = value;
	}
}
