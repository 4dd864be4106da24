package RenvaNo;

// Told the paging token (rows@next) of the rows an execution outputs: the "pageprovider" of a query's request (PagingDataProvider),
// which operations such as SiteSearchProcessor give the next page's token as to a PageProvider.
public interface PageListener extends PageProvider {
    void setPage(String token);

    default void setQueryText(String token) {
        setPage(token);
    }
}
