package RenvaNo;

// A source of list items for a connection: lists them, or finds those a query or a site context selects.
public interface ListSource {
	ListResult listItems(ResultHolder query) throws Exception;

	ListResult findItems(SiteContext context) throws Exception;

	ListResult findItems(ResultHolder query) throws Exception;

	void setConnection(SharePointContext connection);
}
