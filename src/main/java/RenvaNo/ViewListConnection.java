package RenvaNo;

// A SharePointListRequest owner working on views.
public interface ViewListConnection extends ListConnection {
}
