package RenvaNo;

import static org.junit.Assert.*;

import cdata.jdbc.sharepoint.SharePointCallableParameterMetaData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class ResultSetTest {
	// the session a cursor reads its options from
	private static ServerContext context(final Hashtable<AttributeKey, Object> options) {
		return new ServerContext() {
			public DiagnosticLogger getLogger() { return null; }
			public String getProperty(String name) { return null; }
			public boolean getBoolean(String name, boolean defaultValue) { return defaultValue; }
			public Object getOption(AttributeKey key) { return options.get(key); }
			public Context getSessionContext() { return null; }
			public String getAddress(Object host) { return null; }
			public int getPort(Object host) { return 0; }
			public void blockAddress(String address) { }
			public ClientConnection getClientConnection() { return null; }
		};
	}

	// a procedure result as SharePoint returns it (text), through a DelegatingCursor with typed result columns
	private static ResultSet items() {
		ResultColumn[] columns = { new ResultColumn("ID", Types.INTEGER, 10), new ResultColumn("Title", Types.VARCHAR, 255),
				new ResultColumn("Modified", Types.TIMESTAMP, 23), new ResultColumn("Price", Types.DECIMAL, 18), new ResultColumn("Done", Types.BOOLEAN, 1) };
		RowListReader rows = new RowListReader(columns, Arrays.asList(new Object[] { "1", "Alpha", "2024-01-02T03:04:05", "12.50", "true" },
				new Object[] { "2", null, "2024-02-03 10:00:00", "-1", "0" }));
		return new ResultSetImpl(null, new BatchOperation(context(new Hashtable<AttributeKey, Object>()), rows, columns));
	}

	@Test
	public void resultSetReadsTypedValuesRowByRowOverACursor() throws Exception {
		ResultSet rs = items();
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(5, md.getColumnCount());
		assertEquals("Modified", md.getColumnName(3));
		assertEquals(Types.DECIMAL, md.getColumnType(4));
		assertEquals("java.lang.Integer", md.getColumnClassName(1));

		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.next());
		assertTrue(rs.isFirst());
		assertEquals(1, rs.getInt("id"));
		assertEquals(Integer.valueOf(1), rs.getObject(1));
		assertEquals("Alpha", rs.getString(2));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp("Modified"));
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(4));
		assertTrue(rs.getBoolean(5));

		assertTrue(rs.next());
		assertEquals(2, rs.getRow());
		assertNull(rs.getString(2));
		assertTrue(rs.wasNull());
		assertEquals(-1L, rs.getLong("Price"));
		assertFalse(rs.wasNull());
		assertFalse(rs.getBoolean("Done"));

		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
		assertEquals(0, rs.getRow());
		rs.close();
		assertTrue(rs.isClosed());
	}

	private static void fails(String message, ThrowingRunnable call) {
		try {
			call.run();
			fail("no SQLException");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void readingOffARowAnUnknownColumnOrAnUnconvertibleValueFails() throws Exception {
		final ResultSet rs = items();
		fails("call next() first", () -> rs.getString(1));
		rs.next();
		fails("'Alpha' of column 2 cannot be read as INTEGER", () -> rs.getInt(2));
		fails("The column 'Author' was not found", () -> rs.getString("Author"));
		fails("out of range", () -> rs.getString(6));
		fails("forward only", () -> rs.previous());
		rs.close();
		fails("closed", () -> rs.next());
	}

	@Test
	public void temporalConvertersReadThePreferredDateFormatsFirst() throws Exception {
		Hashtable<AttributeKey, Object> options = new Hashtable<AttributeKey, Object>();
		options.put(ConnectionOption.PreferredDateFormats, new String[] { "dd.MM.yyyy HH:mm" });
		ValueConverter converter = TemporalConverterFactory.create(context(options), new ColumnDefinition("Due", Types.TIMESTAMP, 23));
		assertEquals(Timestamp.valueOf("2024-12-31 23:59:00"), converter.convert("31.12.2024 23:59", -99, -1));
		assertEquals(Timestamp.valueOf("2024-12-31 23:59:00"), converter.convert("2024-12-31T23:59:00", -99, -1));
		assertEquals(java.sql.Date.valueOf("2024-12-31"), converter.convert("31.12.2024 23:59", Types.DATE, -1));
	}

	@Test
	public void executingSqlWithoutATokenEndsInAClearSQLException() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/site")) {
			Statement st = c.createStatement();
			fails("OAuthAccessToken is required", () -> st.execute("SELECT * FROM Lists"));
			fails("Syntax error at line 1, column 8", () -> st.execute("SELECT FROM Lists"));
			assertNull(st.getResultSet());
			PreparedStatement ps = c.prepareStatement("SELECT * FROM Tasks WHERE Title = ? AND Notes <> 'why?' AND [Due?] > ?");
			assertEquals(2, ps.getParameterMetaData().getParameterCount());
			ps.setString(1, "a");
			ps.setString(2, "b");
			fails("OAuthAccessToken is required", () -> ps.executeQuery());
			fails("runs its own SQL", () -> ps.executeQuery("SELECT 1"));
			fails("execute the call first", () -> c.prepareCall("{call GetItems(?)}").getString(1));
		}
	}

	@Test
	public void metadataTypesAndTableTypesAreReadableResultSets() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/site")) {
			DatabaseMetaData md = c.getMetaData();
			ResultSet types = md.getTypeInfo();
			int count = 0;
			while (types.next()) {
				count++;
				if (types.getInt("DATA_TYPE") == Types.VARCHAR)
					assertEquals("'", types.getString("LITERAL_PREFIX"));
			}
			assertEquals(10, count);
			ResultSet tableTypes = md.getTableTypes();
			assertTrue(tableTypes.next());
			assertEquals("SYSTEM TABLE", tableTypes.getString(1));
			assertFalse(md.getUDTs(null, null, null, null).next());
		}
	}

	@Test
	public void callParametersAreTheProcedureColumnsButResultColumns() throws Exception {
		ProcedureColumnInfo[] columns = { new ProcedureColumnInfo(null, null, "AddItem", "List", DatabaseMetaData.procedureColumnIn, Types.VARCHAR, null, 255, 0, false, null, 1),
				new ProcedureColumnInfo(null, null, "AddItem", "Success", DatabaseMetaData.procedureColumnResult, Types.BOOLEAN, null, 1, 0, true, null, 2),
				new ProcedureColumnInfo(null, null, "AddItem", "Id", DatabaseMetaData.procedureColumnOut, Types.INTEGER, "int", 10, 0, true, null, 3) };
		ParameterMetaData md = new SharePointCallableParameterMetaData(new CallableDescriptor(columns));
		assertEquals(2, md.getParameterCount());
		assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(1));
		assertEquals(ParameterMetaData.parameterNoNulls, md.isNullable(1));
		assertEquals("VARCHAR", md.getParameterTypeName(1));
		assertEquals(ParameterMetaData.parameterModeOut, md.getParameterMode(2));
		assertEquals("int", md.getParameterTypeName(2));
		assertEquals("java.lang.Integer", md.getParameterClassName(2));
	}
}
