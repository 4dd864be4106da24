package RenvaNo;

// Base of a builder of a system list (SHOW ... / mysql.* tables) from a metadata session: the session, the list's columns,
// the session's data source (getCatalog) and log (messageSink, messageSource), and the clock the rows are stamped with.
abstract class ListResultBuilder {
    protected final MetadataSession session;
    protected final ListDefinition[] views;
    protected final TraceLog messageSink;
    protected final String messageSource;
    protected final DateUtils clock = DateUtils.now();

    protected ListResultBuilder(MetadataSession session, ListDefinition[] views) {
        this.session = session;
        this.views = views;
        this.messageSink = session.getLogger();
        this.messageSource = session.getSessionId();
    }

    protected DataSourceInfo getCatalog() {
        return session.getDataSource();
    }

    public abstract ColumnDefinition buildResult() throws Exception;
}
