package RenvaNo;

// The owner of a SharePointListRequest (its kind chooses the message of a missing list).
public interface ListConnection {
}
