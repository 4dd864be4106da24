package RenvaNo;

// A SharePointListRequest owner working on querys.
public interface QueryListConnection extends ListConnection {
}
