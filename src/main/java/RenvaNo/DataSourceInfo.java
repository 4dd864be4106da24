package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The databases a remoting server exposes (databases and schemas list the same entries).
class DataSourceInfo {
    public final List<DatabaseEntry> databases = new ArrayList<DatabaseEntry>();
    public final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();
}
