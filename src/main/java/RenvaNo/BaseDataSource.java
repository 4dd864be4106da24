package RenvaNo;

import cdata.jdbc.sharepoint.SharePointDataSourceObjectFactory;
import cdata.jdbc.sharepoint.SharePointDriver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

// A DataSource over a jdbc:sharepoint: URL: its connections come from SharePointDriver; JNDI stores it as a Reference (class, _url).
public abstract class BaseDataSource implements DataSource, Referenceable {
    private String url;
    private PrintWriter logWriter;
    private int loginTimeout;

    protected BaseDataSource() {
    }

    protected BaseDataSource(String url) {
        setURL(url);
    }

    // a JDBC URL, or the connection string alone
    public void setURL(String url) {
        this.url = url == null || new SharePointDriver().acceptsURL(url) ? url : SharePointDriver.PREFIX + url;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(null, null);
    }

    // user and password, when given, take the place of those in the URL
    public Connection getConnection(String user, String password) throws SQLException {
        Properties info = new Properties();
        if (user != null)
            info.setProperty("User", user);
        if (password != null)
            info.setProperty("Password", password);
        Connection connection = new SharePointDriver().connect(url, info);
        if (connection == null)
            throw ConnectionUtils.createException("The data source has no URL.");
        return connection;
    }

    public Reference getReference() {
        Reference reference = new Reference(getClass().getName(), SharePointDataSourceObjectFactory.class.getName(), null);
        reference.add(new StringRefAddr("class", getClass().getName()));
        reference.add(new StringRefAddr("_url", url));
        return reference;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw ConnectionUtils.createException("Not a wrapper for " + iface.getName() + ".");
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
