package RenvaNo;

// A schema (database) a remoting server exposes: its name and the provider of its metadata.
class SchemaEntry {
    public final String name;
    public final SchemaProvider metadata;

    public SchemaEntry(String name, SchemaProvider metadata) {
        this.name = name;
        this.metadata = metadata;
    }
}
