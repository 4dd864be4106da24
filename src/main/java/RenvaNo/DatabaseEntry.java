package RenvaNo;

// A database of the server as the SHOW/mysql.proc lists see it (the same as its schema).
class DatabaseEntry extends SchemaEntry {
    public DatabaseEntry(String name, SchemaProvider metadata) {
        super(name, metadata);
    }
}
