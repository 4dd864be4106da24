package RenvaNo;

// Driver attribute PagingMode: creates the Pager of a query run on a connection.
public interface PagerFactory {
	Pager create(SharePointConnection4 connection, SiteContext rowSource);
}
