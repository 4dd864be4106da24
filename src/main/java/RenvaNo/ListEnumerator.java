package RenvaNo;

// Enumerates list items for a connection by running the query's statement on it.
public class ListEnumerator implements ListSource {
	private SharePointContext connection;

	@Override
	public void setConnection(SharePointContext connection) {
		this.connection = connection;
	}

	@Override
	public ListResult listItems(ResultHolder query) throws Exception {
		return findItems(query);
	}

	@Override
	public ListResult findItems(SiteContext context) throws Exception {
		return findItems(context.getSettings());
	}

	@Override
	public ListResult findItems(ResultHolder query) throws Exception {
		return new ListResult(connection.execute(query.getCommand().getStatement()));
	}
}
