package RenvaNo;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cdata.jdbc.sharepoint.SharePointSQLException;

// The driver's java.sql.Statement: hands SQL to the engine (run) and exposes what comes back, rows as a ResultSetImpl or an update count.
public class StatementBase implements Statement {
	protected final ConnectionImpl connection;
	private final int resultSetHoldability;
	// the values of the parameters by 1-based index (?) or by name (@name)
	protected final HashMap<Object, Object> parameters = new HashMap<Object, Object>();
	protected final List<Object> batch = new ArrayList<Object>();
	protected ResultSetImpl resultSet;
	protected int updateCount = -1;
	private int maxRows, maxFieldSize, fetchSize, queryTimeout;
	private boolean closed, closeOnCompletion, poolable;
	private SQLWarning warnings;

	public StatementBase(ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		this.connection = connection;
		this.resultSetHoldability = resultSetHoldability;
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
			warnings = new SQLWarning("Result sets are forward only and read-only: the requested type and concurrency were changed.");
	}

	protected void checkOpen() throws SQLException {
		if (closed)
			throw ConnectionUtils.createException("The statement has been closed.");
		connection.checkOpen();
	}

	// Runs sql with the parameters: the rows it returns, or null after setting updateCount. This is the one place SQL reaches
	// the engine: QueryCommand.parse(sql) (a syntax error ends here), the ? (by position) and @name parameters bound to their values,
	// and the statement run by the client connection (ClientConnection.execute: the engine's ExecutionPlan; executeUpdate for
	// INSERT, UPDATE and DELETE).
	protected RowReader run(String sql) throws Exception {
		ClientConnection client = connection.getClientConnection();
		if (LOCAL_VIEW.matcher(sql).matches()) { // CREATE/ALTER/DROP LOCAL VIEW: LocalViewStatement runs it on the connection stack
			LocalViewStatement view = new LocalViewStatement();
			view.setConnection(client, client.getMetadata());
			view.statementText = sql;
			view.prepare();
			view.build();
			updateCount = 0;
			return null;
		}
		return run(bind(sql), sql);
	}

	// sql parsed, with its parameters bound to their values
	protected QueryCommand bind(String sql) throws Exception {
		QueryCommand command = QueryCommand.parse(sql); // a syntax error reaches the user here
		for (Expression p : command.getParameters()) {
			WildcardExpression w = (WildcardExpression) p;
			if (!w.hasName() && !parameters.containsKey(++position))
				throw ConnectionUtils.createException("No value was set for parameter " + position + ".");
			w.setValue(ExpressionCompiler.typed(w.hasName() ? parameters.get(w.getName().substring(1)) : parameters.get(position)));
		}
		Object options = connection.getClientConnection().getAttribute(ConnectionOption.NormalizationOptions);
		if (options instanceof NormalizationOptions)
			command.applyOptions((NormalizationOptions) options, null);
		return command;
	}

	protected RowReader run(QueryCommand command, String sql) throws Exception {
		ClientConnection client = connection.getClientConnection();
		if (command.getInsert() != null || command.getUpdate() != null || command.getDelete() != null) {
			if (queryOnly)
				throw ConnectionUtils.createException("The statement does not return a result set; use executeUpdate or execute.");
			inserted = command.getInsert() != null;
			updateCount = client.executeUpdate(command.getStatement());
			return null;
		}
		if (command.getStatement() instanceof TableAlteration) { // ALTER TABLE: AlterTableStatement runs it on the connection stack
			AlterTableStatement alter = new AlterTableStatement();
			alter.setConnection(client, client.getMetadata());
			alter.statementText = sql;
			alter.table = command.getStatement().getTableName();
			alter.build();
			updateCount = 0;
			return null;
		}
		if (command.getUpsert() != null || command.getStatement() instanceof LoadFolderStatement) {
			updateCount = command.getUpsert() != null ? client.executeUpsert(command) : client.loadFolder((LoadFolderStatement) command.getStatement());
			return null;
		}
		QueryResult result = client.executeQuery(command);
		if (result == null)
			updateCount = 0; // a statement without rows (COMMIT, USE, ALTER TABLE...)
		return (RowReader) result;
	}

	private static final Pattern LOCAL_VIEW = Pattern.compile("(?is)^\\s*(CREATE|ALTER|DROP)\\s+LOCAL\\s+VIEW\\b.*");
	private static final Pattern ESCAPE = Pattern.compile("(?i)\\{\\s*(?:\\?\\s*=\\s*)?(call|fn|d|t|ts|oj|escape|limit)\\b\\s*");
	private boolean escapeProcessing = true;
	protected int position; // the ? parameters bound so far by the statements of the text
	// the results after the current one (a text of several statements): a RowReader or an update count each
	private final List<Object> moreResults = new ArrayList<Object>();

	// JDBC escapes: {call p(..)} and {? = call p(..)} are CALL p(..), {fn f(..)} is f(..), {d|t|ts 'v'} is CAST('v' AS DATE|TIME|TIMESTAMP),
	// {oj join} is the join, {escape 'c'} is ESCAPE 'c', {limit n} is LIMIT n; text in quotes stays as it is
	static String escapes(String sql) {
		StringBuilder out = new StringBuilder();
		java.util.Deque<String> open = new java.util.ArrayDeque<String>(); // what each open escape's } closes with
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			Matcher m = ESCAPE.matcher(sql).region(i, sql.length());
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				quote = c == '[' ? ']' : c;
			} else if (c == '{' && m.lookingAt()) {
				String kind = m.group(1).toLowerCase();
				out.append(kind.equals("call") || kind.equals("escape") || kind.equals("limit") ? kind.toUpperCase() + " " : kind.startsWith("t") || kind.equals("d") ? "CAST(" : "");
				open.push(kind.equals("d") ? " AS DATE)" : kind.equals("t") ? " AS TIME)" : kind.equals("ts") ? " AS TIMESTAMP)" : "");
				i = m.end() - 1;
				continue;
			} else if (c == '}' && !open.isEmpty()) {
				out.append(open.pop());
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	// the statements of a text, split at its semicolons (none in quotes or comments)
	static List<String> split(String sql) {
		List<String> statements = new ArrayList<String>();
		int start = 0;
		String before = ""; // the lines and columns before a statement: an error's line and column count from the start of the text
		int lines = 0;
		try {
			TokenStream tokens = new TokenStream(sql);
			for (Token t = tokens.next(); !t.isEof(); t = tokens.next())
				if (t.is(";")) {
					statements.add(before + sql.substring(start, t.offset));
					for (int i = start; i <= t.offset; i++)
						lines += sql.charAt(i) == '\n' ? 1 : 0;
					before = "\n".repeat(lines) + " ".repeat(t.offset - sql.lastIndexOf('\n', t.offset));
					start = t.offset + 1;
				}
		} catch (RuntimeException e) {
			return Collections.singletonList(sql); // the parser reports the error
		}
		statements.add(before + sql.substring(start));
		statements.removeIf(s -> s.trim().isEmpty());
		return statements.isEmpty() ? Collections.singletonList(sql) : statements;
	}

	// several statements run in turn (MultiStatement); their results wait in moreResults
	private void runStatements(List<String> texts) throws Exception {
		Command[] commands = new Command[texts.size()];
		for (int i = 0; i < commands.length; i++) {
			final String text = texts.get(i);
			commands[i] = new Command() {
				public QueryResult execute(ExecutionRequest request) throws Exception {
					RowReader rows = StatementBase.this.run(text);
					moreResults.add(rows != null ? rows : (Object) Math.max(updateCount, 0));
					return rows instanceof QueryResult ? (QueryResult) rows : null;
				}
			};
		}
		MultiStatement all = new MultiStatement(connection.getClientConnection(), commands);
		ExecutionRequest request = new ExecutionRequest();
		do
			all.execute(request);
		while (all.advance());
		all.close();
	}

	// makes a result the current one: true for rows
	private boolean showResult(Object result) throws SQLException {
		if (result instanceof RowReader) {
			resultSet = new ResultSetImpl(this, (RowReader) result);
			return true;
		}
		updateCount = (Integer) result;
		return false;
	}

	protected boolean executeSql(String sql) throws SQLException {
		checkOpen();
		closeResult();
		moreResults.clear();
		position = 0;
		inserted = false; // getGeneratedKeys: of this statement's INSERT only
		RowReader rows;
		DiagnosticLogger log = connection.getClientConnection().getLogger();
		if (log != null)
			log.log(1, Messages.LOG_CATEGORY, "Executing query: " + sql);
		long started = System.currentTimeMillis();
		try {
			connection.getClientConnection().setQueryTimeout(queryTimeout);
			List<String> texts = split(escapeProcessing ? escapes(sql) : sql);
			if (texts.size() > 1) {
				runStatements(texts);
				return showResult(moreResults.remove(0));
			}
			rows = run(texts.get(0));
		} catch (Exception e) {
			if (queryTimeout > 0 && System.currentTimeMillis() - started >= 1000L * queryTimeout) // the request stopped at the statement's timeout
				throw new java.sql.SQLTimeoutException(Messages.format("The query timed out. Please specify a larger value for QueryTimeout and try again."), "HYT00", e);
			SQLException error = ConnectionUtils.toSQLException(e);
			if (log != null && error instanceof SharePointSQLException) // the failed query's error, as the chained error writes it
				((SharePointSQLException) error).unwrap().logTo(log, Messages.LOG_CATEGORY);
			throw error;
		} finally {
			connection.getClientConnection().setQueryTimeout(0);
		}
		if (rows == null)
			return false;
		resultSet = new ResultSetImpl(this, rows);
		return true;
	}

	private boolean queryOnly, inserted;

	protected ResultSet querySql(String sql) throws SQLException {
		queryOnly = true;
		try {
			executeSql(sql);
		} finally {
			queryOnly = false;
		}
		if (resultSet == null)
			throw ConnectionUtils.createException("The statement did not return a result set.");
		return resultSet;
	}

	protected int updateSql(String sql) throws SQLException {
		if (executeSql(sql)) {
			closeResult();
			throw ConnectionUtils.createException("The statement returned a result set; use executeQuery or execute.");
		}
		return Math.max(updateCount, 0);
	}

	private void closeResult() throws SQLException {
		ResultSetImpl r = resultSet;
		resultSet = null;
		updateCount = -1;
		if (r != null)
			r.close();
	}

	// called by a result set as it closes
	void resultClosed(ResultSetImpl r) throws SQLException {
		if (r == resultSet) {
			resultSet = null;
			if (closeOnCompletion)
				close();
		}
	}

	public boolean execute(String sql) throws SQLException {
		return executeSql(sql);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return querySql(sql);
	}

	public int executeUpdate(String sql) throws SQLException {
		return updateSql(sql);
	}

	// generated keys come back as the statement's own result (see ConnectionImpl.prepareStatement)
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}

	// after an INSERT, the ID of each item it added (sys_lastresultinfo)
	public ResultSet getGeneratedKeys() throws SQLException {
		checkOpen();
		if (inserted)
			try {
				return new ResultSetImpl(this, (RowReader) connection.getClientConnection().execute(QueryCommand.parse("SELECT ID FROM sys_lastresultinfo").getStatement()));
			} catch (Exception e) {
				throw ConnectionUtils.toSQLException(e);
			}
		return new ResultSetImpl(this, new RowListReader(new ColumnDefinition[0], Collections.<Object[]>emptyList()));
	}

	public void addBatch(String sql) throws SQLException {
		checkOpen();
		batch.add(sql);
	}

	public void clearBatch() throws SQLException {
		checkOpen();
		batch.clear();
	}

	// one batch entry: an SQL text here, a set of parameters in a PreparedStatement
	protected int executeBatchEntry(Object entry) throws SQLException {
		return updateSql((String) entry);
	}

	// JDBC 4.2's large counts: the int ones
	public long executeLargeUpdate(String sql) throws SQLException {
		return executeUpdate(sql);
	}

	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql, autoGeneratedKeys);
	}

	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql, columnIndexes);
	}

	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql, columnNames);
	}

	public long getLargeUpdateCount() throws SQLException {
		return getUpdateCount();
	}

	public long[] executeLargeBatch() throws SQLException {
		return java.util.Arrays.stream(executeBatch()).asLongStream().toArray();
	}

	public void setLargeMaxRows(long max) throws SQLException {
		setMaxRows((int) Math.min(max, Integer.MAX_VALUE));
	}

	public long getLargeMaxRows() throws SQLException {
		return getMaxRows();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		int[] counts = new int[batch.size()];
		try {
			for (int i = 0; i < counts.length; i++) {
				try {
					counts[i] = executeBatchEntry(batch.get(i));
				} catch (SQLException e) {
					throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, i), e);
				}
			}
		} finally {
			batch.clear();
		}
		return counts;
	}

	public ResultSet getResultSet() throws SQLException {
		checkOpen();
		return resultSet;
	}

	public int getUpdateCount() throws SQLException {
		checkOpen();
		return resultSet != null ? -1 : updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
		checkOpen();
		if (current == CLOSE_CURRENT_RESULT)
			closeResult();
		resultSet = null;
		updateCount = -1;
		return !moreResults.isEmpty() && showResult(moreResults.remove(0));
	}

	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			closeResult();
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeOnCompletion() throws SQLException {
		checkOpen();
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() {
		return closeOnCompletion;
	}

	public void cancel() throws SQLException {
		throw new SQLFeatureNotSupportedException("Cancelling a statement is not supported.");
	}

	public Connection getConnection() {
		return connection;
	}

	public void setMaxRows(int max) throws SQLException {
		checkOpen();
		if (max < 0)
			throw ConnectionUtils.createException("The maximum number of rows must not be negative.");
		maxRows = max;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		checkOpen();
		maxFieldSize = max;
	}

	public int getMaxFieldSize() {
		return maxFieldSize;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		fetchSize = rows;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (direction != ResultSet.FETCH_FORWARD)
			throw ConnectionUtils.createException("Result sets are forward only.");
	}

	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		checkOpen();
		queryTimeout = seconds;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		checkOpen();
		escapeProcessing = enable;
	}

	public void setCursorName(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
	}

	public void setPoolable(boolean poolable) throws SQLException {
		checkOpen();
		this.poolable = poolable;
	}

	public boolean isPoolable() {
		return poolable;
	}

	public int getResultSetType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getResultSetConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public SQLWarning getWarnings() {
		return warnings;
	}

	public void clearWarnings() {
		warnings = null;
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
