package RenvaNo;

// An item of the column list of a SchemaOperation.
public interface SchemaNode {
}
