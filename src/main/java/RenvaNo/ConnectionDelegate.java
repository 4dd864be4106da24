package RenvaNo;

import java.sql.Connection;

// Base of the driver's public Connection class (SharePointConnection): a ConnectionImpl that gives itself as its implementation.
public abstract class ConnectionDelegate extends ConnectionImpl {
    protected ConnectionDelegate(ConnectionProperties properties) {
        super(properties);
    }

    public Connection getImpl() {
        return this;
    }
}
