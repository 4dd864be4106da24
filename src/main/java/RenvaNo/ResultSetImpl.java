package RenvaNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Map;

// The driver's java.sql.ResultSet: a forward-only, read-only view of a cursor (RowReader: ResultSetBase, a DelegatingCursor,
// an in-memory RowListReader), its values converted to the JDBC types.
public class ResultSetImpl implements ResultSet {
	private final StatementBase statement;
	private final RowReader reader;
	private int row; // 1-based current row, 0 when not on a row
	private int rowsRead;
	private boolean afterLast, closed, wasNull;
	private int fetchSize;
	private SQLWarning warnings;

	public ResultSetImpl(StatementBase statement, RowReader reader) {
		this.statement = statement;
		this.reader = reader;
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw ConnectionUtils.createException("The result set has been closed.");
	}

	private static SQLException forwardOnly() {
		return ConnectionUtils.createException("The result set is forward only.");
	}

	private static SQLException readOnly() {
		return new SQLFeatureNotSupportedException("The result set is read-only.");
	}

	public boolean next() throws SQLException {
		checkOpen();
		int maxRows = statement == null ? 0 : statement.getMaxRows();
		try {
			if (afterLast || (maxRows > 0 && rowsRead >= maxRows) || !reader.moveNext()) {
				afterLast = true;
				row = 0;
				return false;
			}
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		row = ++rowsRead;
		return true;
	}

	public void close() throws SQLException {
		if (closed)
			return;
		closed = true;
		try {
			reader.close();
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		} finally {
			if (statement != null)
				statement.resultClosed(this);
		}
	}

	// the value of a column (1-based) as the JDBC type of a java.sql.Types code (-99: the column's own type)
	private Object value(int column, int type) throws SQLException {
		checkOpen();
		if (row == 0)
			throw ConnectionUtils.createException("The result set is not on a row: call next() first.");
		if (column < 1 || column > reader.getColumnCount())
			throw ConnectionUtils.createException("The column index " + column + " is out of range: the result set has " + reader.getColumnCount() + " columns.");
		Object raw;
		try {
			if (type == -99)
				type = reader.getColumns()[column - 1].getDataType();
			raw = reader.getValue(column - 1, type);
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		try {
			Object value = ConverterFactory.convert(raw, type, -1, null);
			wasNull = value == null;
			return value;
		} catch (RuntimeException e) {
			throw ConnectionUtils.createException("The value '" + raw + "' of column " + column + " cannot be read as " + ObjectFilter.typeName(type) + ".");
		}
	}

	private Number number(int column, int type) throws SQLException {
		Number n = (Number) value(column, type);
		return n == null ? 0 : n;
	}

	private static long atZone(LocalDateTime time, Calendar cal) {
		return time.atZone(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli();
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public String getString(int i) throws SQLException {
		return (String) value(i, Types.VARCHAR);
	}

	public String getNString(int i) throws SQLException {
		return getString(i);
	}

	public boolean getBoolean(int i) throws SQLException {
		return Boolean.TRUE.equals(value(i, Types.BOOLEAN));
	}

	public byte getByte(int i) throws SQLException {
		return number(i, Types.TINYINT).byteValue();
	}

	public short getShort(int i) throws SQLException {
		return number(i, Types.SMALLINT).shortValue();
	}

	public int getInt(int i) throws SQLException {
		return number(i, Types.INTEGER).intValue();
	}

	public long getLong(int i) throws SQLException {
		return number(i, Types.BIGINT).longValue();
	}

	public float getFloat(int i) throws SQLException {
		return number(i, Types.REAL).floatValue();
	}

	public double getDouble(int i) throws SQLException {
		return number(i, Types.DOUBLE).doubleValue();
	}

	public BigDecimal getBigDecimal(int i) throws SQLException {
		return (BigDecimal) value(i, Types.DECIMAL);
	}

	@Deprecated
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(i);
		return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int i) throws SQLException {
		return (byte[]) value(i, Types.VARBINARY);
	}

	public Date getDate(int i) throws SQLException {
		return (Date) value(i, Types.DATE);
	}

	public Time getTime(int i) throws SQLException {
		return (Time) value(i, Types.TIME);
	}

	public Timestamp getTimestamp(int i) throws SQLException {
		return (Timestamp) value(i, Types.TIMESTAMP);
	}

	// with a calendar, the stored local date/time is taken in the calendar's time zone
	public Date getDate(int i, Calendar cal) throws SQLException {
		Date d = getDate(i);
		return d == null || cal == null ? d : new Date(atZone(d.toLocalDate().atStartOfDay(), cal));
	}

	public Time getTime(int i, Calendar cal) throws SQLException {
		Time t = getTime(i);
		return t == null || cal == null ? t : new Time(atZone(t.toLocalTime().atDate(LocalDate.of(1970, 1, 1)), cal));
	}

	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
		Timestamp t = getTimestamp(i);
		if (t == null || cal == null)
			return t;
		Timestamp z = new Timestamp(atZone(t.toLocalDateTime(), cal));
		z.setNanos(t.getNanos());
		return z;
	}

	public Object getObject(int i) throws SQLException {
		return value(i, -99);
	}

	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		return getObject(i);
	}

	public <T> T getObject(int i, Class<T> type) throws SQLException {
		Object value;
		if (type == LocalDate.class || type == LocalDateTime.class) {
			Timestamp t = getTimestamp(i);
			value = t == null ? null : type == LocalDate.class ? t.toLocalDateTime().toLocalDate() : t.toLocalDateTime();
		} else {
			int code = -99;
			for (int t : new int[] { Types.VARCHAR, Types.BOOLEAN, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY })
				if (type.getName().equals(TypeCodes.toClassName(t)) || (t == Types.SMALLINT && type == Short.class))
					code = t;
			value = value(i, code);
			if (value != null && type == Short.class)
				value = ((Number) value).shortValue();
		}
		try {
			return type.cast(value);
		} catch (ClassCastException e) {
			throw ConnectionUtils.createException("Column " + i + " cannot be read as " + type.getName() + ".");
		}
	}

	public InputStream getAsciiStream(int i) throws SQLException {
		return getBinaryStream(i);
	}

	public InputStream getBinaryStream(int i) throws SQLException {
		byte[] b = getBytes(i);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public Reader getCharacterStream(int i) throws SQLException {
		String s = getString(i);
		return s == null ? null : new StringReader(s);
	}

	public Reader getNCharacterStream(int i) throws SQLException {
		return getCharacterStream(i);
	}

	public URL getURL(int i) throws SQLException {
		String s = getString(i);
		try {
			return s == null ? null : new URL(s);
		} catch (MalformedURLException e) {
			throw ConnectionUtils.createException("The value '" + s + "' of column " + i + " is not a URL.");
		}
	}

	@Deprecated
	public InputStream getUnicodeStream(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob getClob(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob getNClob(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Ref getRef(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(int i) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int findColumn(String label) throws SQLException {
		checkOpen();
		int i;
		try {
			i = reader.findColumn(label);
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		if (i < 0)
			throw ConnectionUtils.createException("The column '" + label + "' was not found.");
		return i + 1;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		try {
			return new ResultSetMetaDataImpl(reader.getColumns());
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
	}

	private int rowCount() {
		try {
			return reader.getRowCount();
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return rowsRead == 0 && !afterLast && rowCount() > 0;
	}

	public boolean isAfterLast() throws SQLException {
		checkOpen();
		return afterLast && rowsRead > 0;
	}

	public boolean isFirst() throws SQLException {
		checkOpen();
		return row == 1;
	}

	public boolean isLast() throws SQLException {
		checkOpen();
		return row > 0 && row == rowCount();
	}

	public int getRow() throws SQLException {
		checkOpen();
		return row;
	}

	public boolean previous() throws SQLException {
		throw forwardOnly();
	}

	public boolean first() throws SQLException {
		throw forwardOnly();
	}

	public boolean last() throws SQLException {
		throw forwardOnly();
	}

	public void beforeFirst() throws SQLException {
		throw forwardOnly();
	}

	public void afterLast() throws SQLException {
		throw forwardOnly();
	}

	public boolean absolute(int r) throws SQLException {
		throw forwardOnly();
	}

	public boolean relative(int r) throws SQLException {
		throw forwardOnly();
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (direction != FETCH_FORWARD)
			throw forwardOnly();
	}

	public int getFetchDirection() {
		return FETCH_FORWARD;
	}

	public void setFetchSize(int rows) {
		fetchSize = rows;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public int getType() {
		return TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() {
		return CONCUR_READ_ONLY;
	}

	public int getHoldability() {
		return CLOSE_CURSORS_AT_COMMIT;
	}

	public Statement getStatement() {
		return statement;
	}

	public boolean isClosed() {
		return closed;
	}

	public SQLWarning getWarnings() {
		return warnings;
	}

	public void clearWarnings() {
		warnings = null;
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowUpdated() {
		return false;
	}

	public boolean rowInserted() {
		return false;
	}

	public boolean rowDeleted() {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		if (iface.isInstance(reader))
			return iface.cast(reader);
		throw ConnectionUtils.createException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this) || iface.isInstance(reader);
	}

	// by column label
	public <T> T getObject(String label, Class<T> x) throws SQLException { return getObject(findColumn(label), x); }
	public Array getArray(String label) throws SQLException { return getArray(findColumn(label)); }
	public Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }
	public Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
	public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	public Date getDate(String label, Calendar x) throws SQLException { return getDate(findColumn(label), x); }
	public NClob getNClob(String label) throws SQLException { return getNClob(findColumn(label)); }
	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	public Object getObject(String label, Map<String, Class<?>> x) throws SQLException { return getObject(findColumn(label), x); }
	public Ref getRef(String label) throws SQLException { return getRef(findColumn(label)); }
	public RowId getRowId(String label) throws SQLException { return getRowId(findColumn(label)); }
	public SQLXML getSQLXML(String label) throws SQLException { return getSQLXML(findColumn(label)); }
	public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
	public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	public Time getTime(String label, Calendar x) throws SQLException { return getTime(findColumn(label), x); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	public Timestamp getTimestamp(String label, Calendar x) throws SQLException { return getTimestamp(findColumn(label), x); }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
	public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }
	@Deprecated
	public InputStream getUnicodeStream(String label) throws SQLException { return getUnicodeStream(findColumn(label)); }
	public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
	public Reader getNCharacterStream(String label) throws SQLException { return getNCharacterStream(findColumn(label)); }
	public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	@Deprecated
	public BigDecimal getBigDecimal(String label, int x) throws SQLException { return getBigDecimal(findColumn(label), x); }
	public URL getURL(String label) throws SQLException { return getURL(findColumn(label)); }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }

	// updates: the result set is read-only
	public void cancelRowUpdates() throws SQLException { throw readOnly(); }
	public void deleteRow() throws SQLException { throw readOnly(); }
	public void insertRow() throws SQLException { throw readOnly(); }
	public void moveToCurrentRow() throws SQLException { throw readOnly(); }
	public void moveToInsertRow() throws SQLException { throw readOnly(); }
	public void refreshRow() throws SQLException { throw readOnly(); }
	public void updateArray(String c, Array x) throws SQLException { throw readOnly(); }
	public void updateArray(int c, Array x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x, int y) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, int y) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x, int y) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, int y) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x, long y) throws SQLException { throw readOnly(); }
	public void updateBoolean(String c, boolean x) throws SQLException { throw readOnly(); }
	public void updateBoolean(int c, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(String c, byte x) throws SQLException { throw readOnly(); }
	public void updateByte(int c, byte x) throws SQLException { throw readOnly(); }
	public void updateBytes(String c, byte[] x) throws SQLException { throw readOnly(); }
	public void updateBytes(int c, byte[] x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x, int y) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, int y) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateDate(String c, Date x) throws SQLException { throw readOnly(); }
	public void updateDate(int c, Date x) throws SQLException { throw readOnly(); }
	public void updateDouble(String c, double x) throws SQLException { throw readOnly(); }
	public void updateDouble(int c, double x) throws SQLException { throw readOnly(); }
	public void updateFloat(String c, float x) throws SQLException { throw readOnly(); }
	public void updateFloat(int c, float x) throws SQLException { throw readOnly(); }
	public void updateInt(String c, int x) throws SQLException { throw readOnly(); }
	public void updateInt(int c, int x) throws SQLException { throw readOnly(); }
	public void updateLong(String c, long x) throws SQLException { throw readOnly(); }
	public void updateLong(int c, long x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x, long y) throws SQLException { throw readOnly(); }
	public void updateNString(String c, String x) throws SQLException { throw readOnly(); }
	public void updateNString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateNull(String c) throws SQLException { throw readOnly(); }
	public void updateNull(int c) throws SQLException { throw readOnly(); }
	public void updateObject(String c, Object x) throws SQLException { throw readOnly(); }
	public void updateObject(String c, Object x, int y) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x, int y) throws SQLException { throw readOnly(); }
	public void updateRef(String c, Ref x) throws SQLException { throw readOnly(); }
	public void updateRef(int c, Ref x) throws SQLException { throw readOnly(); }
	public void updateRow() throws SQLException { throw readOnly(); }
	public void updateRowId(String c, RowId x) throws SQLException { throw readOnly(); }
	public void updateRowId(int c, RowId x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(String c, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateShort(String c, short x) throws SQLException { throw readOnly(); }
	public void updateShort(int c, short x) throws SQLException { throw readOnly(); }
	public void updateString(String c, String x) throws SQLException { throw readOnly(); }
	public void updateString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateTime(String c, Time x) throws SQLException { throw readOnly(); }
	public void updateTime(int c, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(String c, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { throw readOnly(); }
}
