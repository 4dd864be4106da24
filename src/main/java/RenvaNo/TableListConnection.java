package RenvaNo;

// A SharePointListRequest owner working on tables.
public interface TableListConnection extends ListConnection {
}
