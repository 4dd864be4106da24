package RenvaNo;

// A list/table description a query builder reads (name and "other:..." properties).
public interface ListMetadata extends QueryPropertyBag {
	String getName();

	String getProperty(String key);
}
