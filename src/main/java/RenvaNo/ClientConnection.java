package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// The physical connection behind a JDBC connection: its connection properties (lower-case names, defaults merged),
// the driver attributes, custom functions and schema; ConnectionManager creates it and may pool it.
public class ClientConnection implements SharePointConnection4 {
    private final String product;
    private final Hashtable<String, String> properties;
    private final AttributeMap attributes;
    private final Vector<CompiledExpression> expressions = new Vector<CompiledExpression>();
    private SchemaDefinition schemaDefinition;
    private ConnectionState state = ConnectionState.OPEN;
    private LastResult lastResult = new LastResult(new ArrayList<ColumnInfo>(), null, null);
    Object pool; // the ConnectionManager pool it belongs to, if any
    long idleSince;

    public ClientConnection(String product, Hashtable<String, String> properties, AttributeMap attributes) {
        this.product = product;
        this.properties = properties;
        this.attributes = attributes;
    }

    public String getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    public void setProperty(String name, Object value) {
        if (value == null)
            properties.remove(name.toLowerCase());
        else
            properties.put(name.toLowerCase(), value.toString());
    }

    public String getUrl() {
        return getProperty("url");
    }

    public String getPath() {
        return getProperty("location");
    }

    public List<String> getNames() {
        return new ArrayList<String>(properties.keySet());
    }

    public String getCachedValue(String key) {
        return getProperty(key);
    }

    public void putCachedValue(String key, String value) {
        setProperty(key, value);
    }

    // an integer setting (see ProviderSetting); the default when unset or not a number
    public int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    // product and the values of the driver's KeyProperties (URL, User, SharePointEdition): connections with the same key share a pool
    public String getPoolKey() {
        StringBuilder key = new StringBuilder(String.valueOf(product));
        for (String name : attributes.getStringArray(AttributeKey.KeyProperties))
            key.append(';').append(name).append('=').append(getProperty(name));
        return key.toString();
    }

    public Object getAttribute(AttributeKey key) {
        return attributes.getObject(key);
    }

    public void addExpression(CompiledExpression expr) {
        expressions.add(expr);
    }

    public SchemaDefinition getSchemaDefinition() {
        return schemaDefinition;
    }

    public void setSchemaDefinition(SchemaDefinition schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }

    // no Logfile logger yet: callers log only when there is one
    public DiagnosticLogger getLogger() {
        return null;
    }

    // what the last statement returned (sys_lastresultinfo); statements record it with setLastResult
    public LastResult getLastResult() {
        return lastResult;
    }

    public void setLastResult(LastResult lastResult) {
        this.lastResult = lastResult;
    }

    // the columns of the last result
    public LastResult getResultMetadata() {
        return lastResult;
    }

    public ConnectionState getState() {
        return state;
    }

    public void close() {
        state = ConnectionState.CLOSED;
    }

    public void testConnection() throws Exception {
        throw unavailable("Testing the connection");
    }

    public ListInfo[] getLists(String site, String web, String list) throws Exception {
        throw unavailable("Listing the lists");
    }

    public ListInfo[] getFolders(String site, String web, String list) throws Exception {
        throw unavailable("Listing the folders");
    }

    public ColumnDefinition[] getColumns(String site, String web, String table) throws Exception {
        throw unavailable("Reading the columns");
    }

    // runs a query with the SQL engine (ExecutionPlan; its rows are a MemoryTable): FROM-less queries; the SharePoint lists are read
    // by the SharePoint data source, which this build does not include yet
    public QueryResult execute(Node node) {
        DataConnection sharePoint = new DataConnection(null) {
            public RowReader read(Principal table, ExecutionPlan plan) {
                throw unavailable("Reading the table " + table.getFullName());
            }
        };
        try {
            return new ExecutionPlan(new ResultHolder(new QueryCommand(node), 0)).run(sharePoint);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    private static ServiceException unavailable(String what) {
        return ErrorFactory.create("{0} needs the SQL engine and SharePoint client, which this build of the driver does not include yet.", what);
    }
}
