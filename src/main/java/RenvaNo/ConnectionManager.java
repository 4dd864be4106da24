package RenvaNo;

import java.util.Hashtable;
import java.util.Vector;

// Creates the client connections: the connection string merged with the defaults (ConnectionDefaults); with
// UseConnectionPooling, a pool per pool key (product + URL, User, SharePointEdition) hands closed ones out again.
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();
    // the driver's attributes (KeyProperties, NormalizationOptions, PreferredDateFormats...)
    private final AttributeMap attributes = SharePointDriverConfig.defaults;
    private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

    private static class Pool {
        final Vector<ClientConnection> idle = new Vector<ClientConnection>();
        int size; // idle and in use
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public synchronized ClientConnection create(String product, String connectionString) throws Exception {
        ClientConnection created = new ClientConnection(product,
                ConnectionStringParser.parse(ConnectionDefaults.buildConnectionString(connectionString)), attributes);
        if (!StringUtils.toBoolean(created.getProperty("UseConnectionPooling"), false))
            return created;
        String key = created.getPoolKey();
        long deadline = System.currentTimeMillis() + 1000L * number(created, "PoolWaitTime");
        while (true) {
            Pool pool = pools.computeIfAbsent(key, k -> new Pool());
            while (!pool.idle.isEmpty()) {
                ClientConnection idle = pool.idle.remove(pool.idle.size() - 1);
                long timeout = 1000L * number(idle, "PoolIdleTimeout");
                if (timeout <= 0 || System.currentTimeMillis() - idle.idleSince < timeout)
                    return idle;
                pool.size--;
                idle.close();
            }
            if (pool.size < number(created, "PoolMaxSize") || number(created, "PoolMaxSize") <= 0) {
                pool.size++;
                created.pool = pool;
                return created;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0)
                throw ErrorFactory.create("No pooled connection became free within PoolWaitTime ({0} seconds); PoolMaxSize is {1}.",
                        number(created, "PoolWaitTime"), number(created, "PoolMaxSize"));
            wait(left);
        }
    }

    // a connection that its JDBC connection no longer uses: back to its pool, or closed
    public synchronized void release(ClientConnection connection) {
        Pool pool = (Pool) connection.pool;
        if (pool != null && pools.get(connection.getPoolKey()) == pool && connection.getState() == ConnectionState.OPEN) {
            connection.idleSince = System.currentTimeMillis();
            pool.idle.add(connection);
        } else {
            if (pool != null)
                pool.size--;
            connection.close();
        }
        notifyAll();
    }

    public synchronized void clearPool(String key) {
        Pool pool = key == null ? null : pools.remove(key);
        if (pool != null)
            for (ClientConnection idle : pool.idle)
                idle.close();
        notifyAll();
    }

    public synchronized void clearAllPools() {
        for (String key : new Vector<String>(pools.keySet()))
            clearPool(key);
    }

    private static int number(ClientConnection connection, String property) {
        try {
            return Integer.parseInt(connection.getProperty(property).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
