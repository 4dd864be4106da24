package RenvaNo;

// A name=value parameter of a REST url (ColumnUtils.toQueryString joins them): NameValue under another name.
public class QueryParam extends NameValue {
	public QueryParam(String name, String value) {
		super(name, value);
	}
}
