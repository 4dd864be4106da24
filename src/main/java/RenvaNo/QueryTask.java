package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A query run in one of the engine's modes (CacheQueryTask: from the cache database, MemoryQueryTask: in memory): the command, the
// database that provides the connection, and the modes it records when trackModes is set.
public abstract class QueryTask {
	protected QueryCommand command;
	protected BaseDatabase connectionProvider;
	protected Object preparedQuery;
	protected boolean trackModes;
	// the context a query runs in (MemoryQueryTask passes it to the schema connection)
	protected SiteContext queryContext;
	private int modes;
	private final List<String> modeNames = new ArrayList<String>();

	public void setCommand(QueryCommand command) {
		this.command = command;
	}

	public void setConnectionProvider(BaseDatabase connectionProvider) {
		this.connectionProvider = connectionProvider;
	}


	public void setTrackModes(boolean trackModes) {
		this.trackModes = trackModes;
	}

	public void initialize() throws Exception {
		modes = 0;
		modeNames.clear();
	}

	public abstract RowReader execute() throws Exception;

	protected void addMode(int flag, String name) {
		modes |= flag;
		modeNames.add(name);
	}


	public List<String> getModeNames() {
		return modeNames;
	}

	// the query's text; with a cache database, as its dialect writes the text (the command's node is the one the source's plan changed)
	public String getSql() throws Exception {
		return connectionProvider == null ? command.getQueryText().trim() : connectionProvider.getDialect().getQuerySql((Feature) QueryCommand.parse(command.getQueryText()).getStatement());
	}
}
