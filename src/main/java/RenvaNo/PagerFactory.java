package RenvaNo;

// Driver attribute PagingMode: creates the Pager of a query run on a connection.
public interface PagerFactory {
	Pager create(SharePointContext connection, SiteContext rowSource);
}
