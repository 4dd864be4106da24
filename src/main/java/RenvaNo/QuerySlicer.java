package RenvaNo;

// Splits a query into several the server can answer (ConnectionOption.QuerySlicer names the class); null when it keeps the query.
public interface QuerySlicer {
	ResultHolder[] rewrite(ClientConnection connection, ResultHolder query) throws ServiceException;
}
