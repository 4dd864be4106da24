package RenvaNo;

// What a connection layer builds a cursor's rows with (SchemaConnection.createCursor passes it down the stack).
public interface RowFactory {
}
