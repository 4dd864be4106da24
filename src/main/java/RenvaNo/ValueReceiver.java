package RenvaNo;

// Receiver of the values of a row.
public interface ValueReceiver {
}
