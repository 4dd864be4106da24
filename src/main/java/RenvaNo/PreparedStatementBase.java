package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.HashMap;

// The driver's java.sql.PreparedStatement: its SQL with ? parameters, run with the values set (StatementBase.parameters).
public class PreparedStatementBase extends StatementBase implements PreparedStatement {
	protected final String sql;

	public PreparedStatementBase(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
		this.sql = sql;
	}

	// the number of ? parameters outside quoted strings and names
	static int countParameters(String sql) {
		int count = 0;
		char quote = 0;
		for (char c : sql.toCharArray()) {
			if (quote != 0)
				quote = c == quote ? 0 : quote;
			else if (c == '\'' || c == '"')
				quote = c;
			else if (c == '[')
				quote = ']';
			else if (c == '?')
				count++;
		}
		return count;
	}

	// the value of parameter key (1-based index or name)
	protected void set(Object key, Object value) throws SQLException {
		checkOpen();
		parameters.put(key, value);
	}

	static byte[] bytes(InputStream in) throws SQLException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw ConnectionUtils.toSQLException(e);
		}
	}

	static String text(Reader in) throws SQLException {
		if (in == null)
			return null;
		try {
			StringWriter out = new StringWriter();
			char[] buffer = new char[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString();
		} catch (IOException e) {
			throw ConnectionUtils.toSQLException(e);
		}
	}

	// the local date/time of a value given in the calendar's time zone
	static LocalDateTime local(java.util.Date value, Calendar cal) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(value.getTime()), cal.getTimeZone().toZoneId());
	}

	static Object convert(Object value, int type, int scale) throws SQLException {
		try {
			return ConverterFactory.convert(value, type, scale, null);
		} catch (RuntimeException e) {
			throw ConnectionUtils.createException("The value '" + value + "' cannot be converted to " + ObjectFilter.typeName(type) + ".");
		}
	}

	public boolean execute() throws SQLException {
		return executeSql(sql);
	}

	public ResultSet executeQuery() throws SQLException {
		return querySql(sql);
	}

	public int executeUpdate() throws SQLException {
		return updateSql(sql);
	}

	private static SQLException sqlGiven() {
		return ConnectionUtils.createException("A PreparedStatement runs its own SQL: call the method without an SQL argument.");
	}

	public boolean execute(String sql) throws SQLException {
		throw sqlGiven();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		throw sqlGiven();
	}

	public int executeUpdate(String sql) throws SQLException {
		throw sqlGiven();
	}

	public void addBatch(String sql) throws SQLException {
		throw sqlGiven();
	}

	public void addBatch() throws SQLException {
		checkOpen();
		batch.add(new HashMap<Object, Object>(parameters));
	}

	@SuppressWarnings("unchecked")
	protected int executeBatchEntry(Object entry) throws SQLException {
		parameters.clear();
		parameters.putAll((HashMap<Object, Object>) entry);
		return updateSql(sql);
	}

	public long executeLargeUpdate() throws SQLException {
		return executeUpdate();
	}

	// a batch of one-row INSERTs runs as one INSERT of all its rows (SOAP sends them BatchSize items a request); other batches
	// run entry by entry
	@SuppressWarnings("unchecked")
	public int[] executeBatch() throws SQLException {
		checkOpen();
		QueryCommand all = null;
		try {
			for (Object entry : batch) {
				parameters.clear();
				parameters.putAll((HashMap<Object, Object>) entry);
				position = 0;
				QueryCommand one = bind(escapes(sql));
				if (one.getInsert() == null || one.getInsert().getSourceQuery() != null || one.getInsert().getRows().size() != 1)
					return super.executeBatch();
				if (all == null)
					all = one;
				else
					all.getInsert().addRow(one.getInsert().getRows().get(0));
			}
			int[] counts = new int[batch.size()];
			if (all != null)
				java.util.Arrays.fill(counts, run(all, sql) == null && updateCount == counts.length ? 1 : SUCCESS_NO_INFO);
			return counts;
		} catch (java.sql.BatchUpdateException e) {
			throw e;
		} catch (SQLException e) {
			throw new java.sql.BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), new int[0], e);
		} catch (Exception e) {
			throw new java.sql.BatchUpdateException(ConnectionUtils.toSQLException(e).getMessage(), new int[0], e);
		} finally {
			batch.clear();
		}
	}

	public void clearParameters() throws SQLException {
		checkOpen();
		parameters.clear();
	}

	// the columns of the current result (null before the statement has run)
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return resultSet == null ? null : resultSet.getMetaData();
	}

	// ? parameters are input parameters of the type of the column they are compared with (WHERE Col = ?) or give a value to
	// (INSERT INTO T (Col) VALUES (?)); others are OTHER
	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkOpen();
		java.util.List<Expression> parameters = new java.util.ArrayList<Expression>();
		java.util.IdentityHashMap<Expression, ColumnDefinition> typed = new java.util.IdentityHashMap<Expression, ColumnDefinition>();
		try {
			QueryCommand command = QueryCommand.parse(sql);
			for (Expression p : command.getParameters())
				if (!((WildcardExpression) p).hasName())
					parameters.add(p);
			ColumnDefinition[] table = connection.getClientConnection().getColumns(null, null, command.getTableName());
			typeParameters(command.getStatement().getWhere(), table, typed);
			if (command.getStatement() instanceof InsertIntoStatement) {
				InsertIntoStatement insert = (InsertIntoStatement) command.getStatement();
				for (ExpressionList<Expression> row : insert.getRows())
					for (int i = 0; i < row.size() && i < insert.getElements().size(); i++)
						typeParameter(insert.getElements().get(i), row.get(i), table, typed);
			}
		} catch (Exception e) {
			// a statement the engine does not read (or an unknown table): the parameters stay untyped
		}
		ProcedureColumnInfo[] columns = new ProcedureColumnInfo[parameters.isEmpty() ? countParameters(sql) : parameters.size()];
		for (int i = 0; i < columns.length; i++) {
			ColumnDefinition c = i < parameters.size() ? typed.get(parameters.get(i)) : null;
			columns[i] = c == null ? new ProcedureColumnInfo(null, null, null, "", 1, Types.OTHER, null, 0, 0, true, null, i + 1)
					: new ProcedureColumnInfo(null, null, null, c.getColumnName(), 1, c.getDataType(), null, c.getColumnSize(), 0, c.isNullable(), null, i + 1);
		}
		return new CallableParameterMetaDataBase(new CallableDescriptor(columns));
	}

	// the parameters compared with a column in a condition (and those of its AND/OR parts)
	private static void typeParameters(Expression condition, ColumnDefinition[] table, java.util.Map<Expression, ColumnDefinition> typed) {
		if (condition instanceof BetweenExpression && ((BetweenExpression) condition).getOperator() != null) {
			typeParameters(((BetweenExpression) condition).getLeft(), table, typed);
			typeParameters(((BetweenExpression) condition).getRight(), table, typed);
		} else if (condition instanceof ComparisonPredicate) {
			typeParameter(((ComparisonPredicate) condition).getLeft(), ((ComparisonPredicate) condition).getRight(), table, typed);
			typeParameter(((ComparisonPredicate) condition).getRight(), ((ComparisonPredicate) condition).getLeft(), table, typed);
		}
	}

	private static void typeParameter(Expression column, Expression value, ColumnDefinition[] table, java.util.Map<Expression, ColumnDefinition> typed) {
		if (column instanceof NamedSchemaElement && value instanceof WildcardExpression)
			for (ColumnDefinition c : table)
				if (c.getColumnName().equalsIgnoreCase(((NamedSchemaElement) column).getName()))
					typed.put(value, c);
	}

	public void setNull(int i, int sqlType) throws SQLException {
		set(i, null);
	}

	public void setNull(int i, int sqlType, String typeName) throws SQLException {
		set(i, null);
	}

	public void setBoolean(int i, boolean x) throws SQLException {
		set(i, x);
	}

	public void setByte(int i, byte x) throws SQLException {
		set(i, (int) x);
	}

	public void setShort(int i, short x) throws SQLException {
		set(i, (int) x);
	}

	public void setInt(int i, int x) throws SQLException {
		set(i, x);
	}

	public void setLong(int i, long x) throws SQLException {
		set(i, x);
	}

	public void setFloat(int i, float x) throws SQLException {
		set(i, x);
	}

	public void setDouble(int i, double x) throws SQLException {
		set(i, x);
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException {
		set(i, x);
	}

	public void setString(int i, String x) throws SQLException {
		set(i, x);
	}

	public void setNString(int i, String x) throws SQLException {
		set(i, x);
	}

	public void setBytes(int i, byte[] x) throws SQLException {
		set(i, x);
	}

	public void setDate(int i, Date x) throws SQLException {
		set(i, x);
	}

	public void setTime(int i, Time x) throws SQLException {
		set(i, x);
	}

	public void setTimestamp(int i, Timestamp x) throws SQLException {
		set(i, x);
	}

	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		set(i, x == null || cal == null ? x : Date.valueOf(local(x, cal).toLocalDate()));
	}

	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		set(i, x == null || cal == null ? x : Time.valueOf(local(x, cal).toLocalTime()));
	}

	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
		set(i, x == null || cal == null ? x : Timestamp.valueOf(local(x, cal).withNano(x.getNanos())));
	}

	public void setURL(int i, URL x) throws SQLException {
		set(i, x == null ? null : x.toString());
	}

	public void setObject(int i, Object x) throws SQLException {
		set(i, x);
	}

	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		set(i, convert(x, targetSqlType, -1));
	}

	public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException {
		set(i, convert(x, targetSqlType, scale));
	}

	public void setAsciiStream(int i, InputStream x) throws SQLException {
		set(i, x == null ? null : new String(bytes(x), java.nio.charset.StandardCharsets.US_ASCII));
	}

	public void setAsciiStream(int i, InputStream x, int length) throws SQLException {
		setAsciiStream(i, x);
	}

	public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
		setAsciiStream(i, x);
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException {
		set(i, bytes(x));
	}

	public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
		set(i, bytes(x));
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
		set(i, bytes(x));
	}

	public void setCharacterStream(int i, Reader x) throws SQLException {
		set(i, text(x));
	}

	public void setCharacterStream(int i, Reader x, int length) throws SQLException {
		set(i, text(x));
	}

	public void setCharacterStream(int i, Reader x, long length) throws SQLException {
		set(i, text(x));
	}

	public void setNCharacterStream(int i, Reader x) throws SQLException {
		set(i, text(x));
	}

	public void setNCharacterStream(int i, Reader x, long length) throws SQLException {
		set(i, text(x));
	}

	public void setBlob(int i, Blob x) throws SQLException {
		set(i, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	public void setBlob(int i, InputStream x) throws SQLException {
		set(i, bytes(x));
	}

	public void setBlob(int i, InputStream x, long length) throws SQLException {
		set(i, bytes(x));
	}

	public void setClob(int i, Clob x) throws SQLException {
		set(i, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void setClob(int i, Reader x) throws SQLException {
		set(i, text(x));
	}

	public void setClob(int i, Reader x, long length) throws SQLException {
		set(i, text(x));
	}

	public void setNClob(int i, NClob x) throws SQLException {
		set(i, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void setNClob(int i, Reader x) throws SQLException {
		set(i, text(x));
	}

	public void setNClob(int i, Reader x, long length) throws SQLException {
		set(i, text(x));
	}

	@Deprecated
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef(int i, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray(int i, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int i, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int i, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
