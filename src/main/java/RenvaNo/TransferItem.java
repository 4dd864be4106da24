package RenvaNo;

// An item (file) of a transfer client's listing or transfer.
public class TransferItem {
}
