package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The databases a remoting server exposes (databases and schemas list the same entries).
class DataSourceInfo {
    public final List<DatabaseEntry> databases = new ArrayList<DatabaseEntry>();
    public final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();

    public DatabaseEntry addDatabase(String name, SchemaProvider metadata) {
        DatabaseEntry entry = new DatabaseEntry(name, metadata);
        databases.add(entry);
        schemas.add(entry);
        return entry;
    }

    public DatabaseEntry findDatabase(String name) {
        for (DatabaseEntry d : databases)
            if (d.name.equalsIgnoreCase(name))
                return d;
        return null;
    }
}
