package RenvaNo;

// A SharePointListRequest owner working on items.
public interface ItemListConnection extends ListConnection {
}
