package RenvaNo;

// A column = value condition of WHERE that fills a path parameter of a REST url (key = column name).
public class FilterEntry {
	public String key;
	public String value;

	public FilterEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
