package RenvaNo;

import java.util.Hashtable;

// Base of a remoting backend connection: the provider that serves it and its connection string (name=value;... properties).
abstract class ConnectionBase implements DatabaseConnection {
    private final String provider;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    protected ConnectionBase(String provider, String connectionString) {
        this.provider = provider;
        if (connectionString != null)
            for (String part : connectionString.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0)
                    properties.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
            }
    }
}
