package RenvaNo;

import cdata.jdbc.sharepoint.SharePointCallableParameterMetaData;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The driver's java.sql.CallableStatement: a procedure call ({call P(?, ?)}, EXEC P @a = ?) with parameters by index or name.
// Output parameters are the columns of the first row the call returns: the registered out parameters in order, or by name.
public abstract class CallableStatementBase extends PreparedStatementBase implements CallableStatement {
	private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*(?:\\?\\s*=\\s*)?(?:call|exec|execute)\\s+([^\\s(;}]+)", Pattern.CASE_INSENSITIVE);
	private final TreeSet<Integer> outParameters = new TreeSet<Integer>();
	private ResultSetImpl outputs;
	private List<ProcedureColumnInfo> columns; // the procedure's parameters at the markers

	public CallableStatementBase(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	protected boolean executeSql(String sql) throws SQLException {
		outputs = null;
		return super.executeSql(sql);
	}

	// an OUT marker needs no value
	protected QueryCommand bind(String sql) throws Exception {
		for (int i : outParameters)
			parameters.putIfAbsent(i, null);
		return super.bind(sql);
	}

	private ResultSetImpl outputs() throws SQLException {
		checkOpen();
		if (outputs == null) {
			if (resultSet == null)
				throw ConnectionUtils.createException("There are no output parameters: execute the call first.");
			if (resultSet.getRow() == 0 && !resultSet.next())
				throw ConnectionUtils.createException("The call returned no output parameters.");
			outputs = resultSet;
		}
		return outputs;
	}

	// the output column of parameter i
	private int column(int i) throws SQLException {
		if (!outParameters.contains(i))
			throw ConnectionUtils.createException("Parameter " + i + " was not registered as an output parameter.");
		return outParameters.headSet(i).size() + 1;
	}

	public void registerOutParameter(int i, int sqlType) throws SQLException {
		checkOpen();
		outParameters.add(i);
	}

	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException {
		registerOutParameter(i, sqlType);
	}

	public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException {
		registerOutParameter(i, sqlType);
	}

	// named output parameters are read by name
	public void registerOutParameter(String name, int sqlType) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException {
		checkOpen();
	}

	public boolean wasNull() throws SQLException {
		return outputs != null && outputs.wasNull();
	}

	// the parameters of the procedure called, from DatabaseMetaData.getProcedureColumns: one a marker (an output at a marker is an OUT parameter)
	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkOpen();
		return new SharePointCallableParameterMetaData(new CallableDescriptor(columns().toArray(new ProcedureColumnInfo[0])));
	}

	// a marker's parameter: EXEC's @name = ? names it, else the markers are the inputs in order, then the outputs
	private List<ProcedureColumnInfo> columns() throws SQLException {
		if (columns != null)
			return columns;
		Matcher m = CALL.matcher(sql);
		if (!m.find())
			throw ConnectionUtils.createException("The statement is not a procedure call: " + sql);
		String name = m.group(1).replaceAll("[\\[\\]\"`]", "");
		name = name.substring(name.lastIndexOf('.') + 1);
		List<ProcedureColumnInfo> all = new ArrayList<ProcedureColumnInfo>(), columns = new ArrayList<ProcedureColumnInfo>();
		try (ResultSet rs = connection.getMetaData().getProcedureColumns(null, null, name, null)) {
			while (rs.next())
				if (name.equalsIgnoreCase(rs.getString(3)))
					all.add(new ProcedureColumnInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5) == DatabaseMetaData.procedureColumnResult ? DatabaseMetaData.procedureColumnOut : rs.getInt(5), rs.getInt(6), rs.getString(7),
							rs.getInt(8), rs.getInt(10), rs.getInt(12) != DatabaseMetaData.procedureNoNulls, rs.getString(13), rs.getInt(18)));
		}
		Matcher named = Pattern.compile("@(\\w+)\\s*=\\s*\\?").matcher(sql);
		while (named.find())
			for (ProcedureColumnInfo c : all)
				if (c.getName().equalsIgnoreCase(named.group(1)))
					columns.add(c);
		if (columns.isEmpty()) {
			all.sort(java.util.Comparator.comparing(c -> c.getKind() == DatabaseMetaData.procedureColumnOut)); // inputs first (stable)
			columns.addAll(all.subList(0, Math.min(all.size(), countParameters(sql))));
		}
		return this.columns = columns;
	}

	// a parameter by name is also the marker at its position among the procedure's parameters
	protected void set(Object key, Object value) throws SQLException {
		super.set(key, value);
		for (int i = 0; key instanceof String && CALL.matcher(sql).find() && i < columns().size(); i++)
			if (columns().get(i).getName().equalsIgnoreCase((String) key))
				super.set(i + 1, value);
	}

	// output parameters
	public Array getArray(String i) throws SQLException { return outputs().getArray(i); }
	public Array getArray(int i) throws SQLException { return outputs().getArray(column(i)); }
	public BigDecimal getBigDecimal(String i) throws SQLException { return outputs().getBigDecimal(i); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return outputs().getBigDecimal(column(i)); }
	@Deprecated
	public BigDecimal getBigDecimal(int i, int x) throws SQLException { return outputs().getBigDecimal(column(i), x); }
	public Blob getBlob(String i) throws SQLException { return outputs().getBlob(i); }
	public Blob getBlob(int i) throws SQLException { return outputs().getBlob(column(i)); }
	public boolean getBoolean(String i) throws SQLException { return outputs().getBoolean(i); }
	public boolean getBoolean(int i) throws SQLException { return outputs().getBoolean(column(i)); }
	public byte getByte(String i) throws SQLException { return outputs().getByte(i); }
	public byte getByte(int i) throws SQLException { return outputs().getByte(column(i)); }
	public byte[] getBytes(String i) throws SQLException { return outputs().getBytes(i); }
	public byte[] getBytes(int i) throws SQLException { return outputs().getBytes(column(i)); }
	public Reader getCharacterStream(String i) throws SQLException { return outputs().getCharacterStream(i); }
	public Reader getCharacterStream(int i) throws SQLException { return outputs().getCharacterStream(column(i)); }
	public Clob getClob(String i) throws SQLException { return outputs().getClob(i); }
	public Clob getClob(int i) throws SQLException { return outputs().getClob(column(i)); }
	public Date getDate(String i) throws SQLException { return outputs().getDate(i); }
	public Date getDate(String i, Calendar x) throws SQLException { return outputs().getDate(i, x); }
	public Date getDate(int i) throws SQLException { return outputs().getDate(column(i)); }
	public Date getDate(int i, Calendar x) throws SQLException { return outputs().getDate(column(i), x); }
	public double getDouble(String i) throws SQLException { return outputs().getDouble(i); }
	public double getDouble(int i) throws SQLException { return outputs().getDouble(column(i)); }
	public float getFloat(String i) throws SQLException { return outputs().getFloat(i); }
	public float getFloat(int i) throws SQLException { return outputs().getFloat(column(i)); }
	public int getInt(String i) throws SQLException { return outputs().getInt(i); }
	public int getInt(int i) throws SQLException { return outputs().getInt(column(i)); }
	public long getLong(String i) throws SQLException { return outputs().getLong(i); }
	public long getLong(int i) throws SQLException { return outputs().getLong(column(i)); }
	public Reader getNCharacterStream(String i) throws SQLException { return outputs().getNCharacterStream(i); }
	public Reader getNCharacterStream(int i) throws SQLException { return outputs().getNCharacterStream(column(i)); }
	public NClob getNClob(String i) throws SQLException { return outputs().getNClob(i); }
	public NClob getNClob(int i) throws SQLException { return outputs().getNClob(column(i)); }
	public String getNString(String i) throws SQLException { return outputs().getNString(i); }
	public String getNString(int i) throws SQLException { return outputs().getNString(column(i)); }
	public <T> T getObject(String i, Class<T> x) throws SQLException { return outputs().getObject(i, x); }
	public <T> T getObject(int i, Class<T> x) throws SQLException { return outputs().getObject(column(i), x); }
	public Object getObject(String i) throws SQLException { return outputs().getObject(i); }
	public Object getObject(String i, Map<String, Class<?>> x) throws SQLException { return outputs().getObject(i, x); }
	public Object getObject(int i) throws SQLException { return outputs().getObject(column(i)); }
	public Object getObject(int i, Map<String, Class<?>> x) throws SQLException { return outputs().getObject(column(i), x); }
	public Ref getRef(String i) throws SQLException { return outputs().getRef(i); }
	public Ref getRef(int i) throws SQLException { return outputs().getRef(column(i)); }
	public RowId getRowId(String i) throws SQLException { return outputs().getRowId(i); }
	public RowId getRowId(int i) throws SQLException { return outputs().getRowId(column(i)); }
	public SQLXML getSQLXML(String i) throws SQLException { return outputs().getSQLXML(i); }
	public SQLXML getSQLXML(int i) throws SQLException { return outputs().getSQLXML(column(i)); }
	public short getShort(String i) throws SQLException { return outputs().getShort(i); }
	public short getShort(int i) throws SQLException { return outputs().getShort(column(i)); }
	public String getString(String i) throws SQLException { return outputs().getString(i); }
	public String getString(int i) throws SQLException { return outputs().getString(column(i)); }
	public Time getTime(String i) throws SQLException { return outputs().getTime(i); }
	public Time getTime(String i, Calendar x) throws SQLException { return outputs().getTime(i, x); }
	public Time getTime(int i) throws SQLException { return outputs().getTime(column(i)); }
	public Time getTime(int i, Calendar x) throws SQLException { return outputs().getTime(column(i), x); }
	public Timestamp getTimestamp(String i) throws SQLException { return outputs().getTimestamp(i); }
	public Timestamp getTimestamp(String i, Calendar x) throws SQLException { return outputs().getTimestamp(i, x); }
	public Timestamp getTimestamp(int i) throws SQLException { return outputs().getTimestamp(column(i)); }
	public Timestamp getTimestamp(int i, Calendar x) throws SQLException { return outputs().getTimestamp(column(i), x); }
	public URL getURL(String i) throws SQLException { return outputs().getURL(i); }
	public URL getURL(int i) throws SQLException { return outputs().getURL(column(i)); }

	// parameters by name
	public void setAsciiStream(String i, InputStream x) throws SQLException { set(i, x == null ? null : new String(bytes(x), java.nio.charset.StandardCharsets.US_ASCII)); }
	public void setAsciiStream(String i, InputStream x, int length) throws SQLException { setAsciiStream(i, x); }
	public void setAsciiStream(String i, InputStream x, long length) throws SQLException { setAsciiStream(i, x); }
	public void setBigDecimal(String i, BigDecimal x) throws SQLException { set(i, x); }
	public void setBinaryStream(String i, InputStream x) throws SQLException { set(i, bytes(x)); }
	public void setBinaryStream(String i, InputStream x, int length) throws SQLException { set(i, bytes(x)); }
	public void setBinaryStream(String i, InputStream x, long length) throws SQLException { set(i, bytes(x)); }
	public void setBlob(String i, Blob x) throws SQLException { set(i, x == null ? null : x.getBytes(1, (int) x.length())); }
	public void setBlob(String i, InputStream x) throws SQLException { set(i, bytes(x)); }
	public void setBlob(String i, InputStream x, long length) throws SQLException { set(i, bytes(x)); }
	public void setBoolean(String i, boolean x) throws SQLException { set(i, x); }
	public void setByte(String i, byte x) throws SQLException { set(i, (int) x); }
	public void setBytes(String i, byte[] x) throws SQLException { set(i, x); }
	public void setCharacterStream(String i, Reader x) throws SQLException { set(i, text(x)); }
	public void setCharacterStream(String i, Reader x, int length) throws SQLException { set(i, text(x)); }
	public void setCharacterStream(String i, Reader x, long length) throws SQLException { set(i, text(x)); }
	public void setClob(String i, Clob x) throws SQLException { set(i, x == null ? null : x.getSubString(1, (int) x.length())); }
	public void setClob(String i, Reader x) throws SQLException { set(i, text(x)); }
	public void setClob(String i, Reader x, long length) throws SQLException { set(i, text(x)); }
	public void setDate(String i, Date x) throws SQLException { set(i, x); }
	public void setDate(String i, Date x, Calendar cal) throws SQLException { set(i, x == null || cal == null ? x : Date.valueOf(local(x, cal).toLocalDate())); }
	public void setDouble(String i, double x) throws SQLException { set(i, x); }
	public void setFloat(String i, float x) throws SQLException { set(i, x); }
	public void setInt(String i, int x) throws SQLException { set(i, x); }
	public void setLong(String i, long x) throws SQLException { set(i, x); }
	public void setNCharacterStream(String i, Reader x) throws SQLException { set(i, text(x)); }
	public void setNCharacterStream(String i, Reader x, long length) throws SQLException { set(i, text(x)); }
	public void setNClob(String i, NClob x) throws SQLException { set(i, x == null ? null : x.getSubString(1, (int) x.length())); }
	public void setNClob(String i, Reader x) throws SQLException { set(i, text(x)); }
	public void setNClob(String i, Reader x, long length) throws SQLException { set(i, text(x)); }
	public void setNString(String i, String x) throws SQLException { set(i, x); }
	public void setNull(String i, int sqlType) throws SQLException { set(i, null); }
	public void setNull(String i, int sqlType, String typeName) throws SQLException { set(i, null); }
	public void setObject(String i, Object x) throws SQLException { set(i, x); }
	public void setObject(String i, Object x, int targetSqlType) throws SQLException { set(i, convert(x, targetSqlType, -1)); }
	public void setObject(String i, Object x, int targetSqlType, int scale) throws SQLException { set(i, convert(x, targetSqlType, scale)); }
	public void setRowId(String i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setSQLXML(String i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setShort(String i, short x) throws SQLException { set(i, (int) x); }
	public void setString(String i, String x) throws SQLException { set(i, x); }
	public void setTime(String i, Time x) throws SQLException { set(i, x); }
	public void setTime(String i, Time x, Calendar cal) throws SQLException { set(i, x == null || cal == null ? x : Time.valueOf(local(x, cal).toLocalTime())); }
	public void setTimestamp(String i, Timestamp x) throws SQLException { set(i, x); }
	public void setTimestamp(String i, Timestamp x, Calendar cal) throws SQLException { set(i, x == null || cal == null ? x : Timestamp.valueOf(local(x, cal).withNano(x.getNanos()))); }
	public void setURL(String i, URL x) throws SQLException { set(i, x == null ? null : x.toString()); }
}
