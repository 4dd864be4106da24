/*
 * Creates one MysqlSchemaConnection on the first getConnection call and returns that same instance
 * afterwards. The user, host, password and database arguments are ignored.
 */
package RenvaNo;

final class LazyConnectionFactory implements ConnectionFactory
{

    private MysqlSchemaConnection  connection;

    private final DataSourceInfo config;
    private final AuthLogger     logger;

    public LazyConnectionFactory(DataSourceInfo config, AuthLogger logger)
    {
        this.config = config;
        this.logger = logger;
    }

    @Override
    public DatabaseConnection getConnection(String user, String host, String password, String database)
    throws Exception
    {
        if (connection != null) return connection;

        // 初始化数据库连接
        connection = new MysqlSchemaConnection(config, new ConnectionRegistry(), null, logger);
        return connection;
    }
}
