package RenvaNo;

// What owns a named element (the query that lists it).
public interface SchemaOwner {
}
