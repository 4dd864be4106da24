package RenvaNo;

// The state of a transfer client's transfer in progress.
public class TransferState {
}
