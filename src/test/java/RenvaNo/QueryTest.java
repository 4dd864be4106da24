package RenvaNo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Queries against the SharePoint stand-in with both schemas: subqueries and derived tables over a second list, the conditions
// CAML cannot say, the engine's functions and the errors a user sees.
public class QueryTest {
	@BeforeClass
	public static void startStub() throws Exception {
		SharePointTest.site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Tasks=Status:Text,Priority:Number,Due:DateTime", "Owners=TaskId:Number,Name:Text") + "/site";
		try (Connection c = SharePointTest.connect("REST", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Tasks (Title, Status, Priority) VALUES ('alpha', 'Open', 2)");
			st.executeUpdate("INSERT INTO Tasks (Title, Status, Priority) VALUES ('beta', 'Open', 5)");
			st.executeUpdate("INSERT INTO Tasks (Title, Status, Priority) VALUES ('gamma', 'Done', 7)");
			st.executeUpdate("UPDATE Tasks SET Due = '2024-03-05 14:07:09' WHERE ID = 3");
			st.executeUpdate("INSERT INTO Owners (Title, TaskId, Name) VALUES ('o1', 1, 'ann')");
			st.executeUpdate("INSERT INTO Owners (Title, TaskId, Name) VALUES ('o2', 3, 'bob')");
			st.executeUpdate("INSERT INTO Owners (Title, Name) VALUES ('o3', 'carl')");
		}
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		return SharePointTest.rows(st, sql);
	}

	// each list is read with the part of the statement that names it: IN, EXISTS, scalar subqueries and derived tables
	@Test
	public void subqueriesReadTheirOwnList() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				assertEquals(List.of("alpha", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE ID IN (SELECT TaskId FROM Owners) ORDER BY Title"));
				assertEquals(List.of("beta"), rows(st, "SELECT Title FROM Tasks t WHERE Status = 'Open' AND NOT EXISTS (SELECT * FROM Owners o WHERE o.TaskId = t.ID)"));
				assertEquals(List.of("alpha,ann", "beta,null", "gamma,bob"), rows(st, "SELECT Title, (SELECT Name FROM Owners o WHERE o.TaskId = t.ID) FROM Tasks t ORDER BY Title"));
				assertEquals(List.of("bob,gamma"), rows(st, "SELECT x.Name, t.Title FROM (SELECT Name, TaskId FROM Owners WHERE TaskId > 1) x JOIN Tasks t ON t.ID = x.TaskId"));
			}
	}

	// what CAML cannot say (NOT LIKE, NOT IN, LIKE with _ or an inner %, a comparison of an expression) is left to the engine; a
	// date column equals or is IN a text that reads as its date; a condition's truth is 1 or 0; NULL equals nothing; LIMIT 0; a scalar
	// subquery of several rows and a BIGINT overflow are errors
	@Test
	public void conditionsCamlCannotSayAreEvaluatedLocally() throws Exception {
		for (String schema : new String[] { "SOAP", "REST" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				assertEquals(List.of("beta", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE Title NOT LIKE 'a%' ORDER BY Title"));
				assertEquals(List.of("alpha", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE Title NOT LIKE '%et%' ORDER BY Title"));
				assertEquals(List.of("gamma"), rows(st, "SELECT Title FROM Tasks WHERE Title NOT IN ('alpha', 'beta')"));
				assertEquals(List.of("alpha", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE Status = 'Open' AND Priority < 3 OR Priority * 1 = 7 ORDER BY Title"));
				assertEquals(List.of("beta", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE Title LIKE '_e%' OR Title LIKE 'g%m%' ORDER BY Title"));
				assertEquals(List.of("gamma"), rows(st, "SELECT Title FROM Tasks WHERE (Priority > 5) = 1 AND (Priority > 5) = '1'"));
				assertEquals(List.of("gamma"), rows(st, "SELECT Title FROM Tasks WHERE CAST(CAST(Due AS DATE) AS TIMESTAMP) = {d '2024-03-05'}"));
				assertEquals(List.of("beta"), rows(st, "SELECT Title FROM Tasks WHERE Priority = NULL OR Priority IN (5, NULL)")); // NULL equals nothing
				assertEquals(List.of("alpha,0", "beta,0", "gamma,1"), rows(st, "SELECT Title, (Priority > 5) + 0 FROM Tasks ORDER BY Title")); // a truth is 1 or 0
				assertEquals(List.of(), rows(st, "SELECT Title FROM Tasks ORDER BY ID LIMIT 0"));
				assertEquals(List.of("beta,5.0", "gamma,7.0"), rows(st, "SELECT Title, Priority AS P FROM Tasks WHERE '\ud83c\udf89' LIKE '%\ud83c\udf89%' HAVING P > 3 ORDER BY Title")); // HAVING alone filters rows
				assertEquals(List.of("x"), rows(st, "SELECT 'x' FROM Tasks HAVING CASE WHEN COUNT(*) > 1 THEN 1 ELSE 0 END = 1")); // an aggregate in HAVING groups
				assertTrue(assertThrows(SQLException.class, () -> rows(st, "SELECT Title FROM Tasks WHERE Priority = (SELECT Priority FROM Tasks)")).getMessage().contains("more than 1 row"));
				assertTrue(assertThrows(SQLException.class, () -> rows(st, "SELECT 9223372036854775807 + 1")).getMessage().contains("out of range"));
				try (java.sql.PreparedStatement ps = c.prepareStatement("SELECT Title FROM Tasks WHERE Due = ? OR Priority * 1 = 0")) {
					ps.setObject(1, java.time.LocalDateTime.of(2024, 3, 5, 14, 7, 9));
					java.sql.ResultSet rs = ps.executeQuery();
					assertTrue(rs.next() && rs.getString(1).equals("gamma") && !rs.next());
				}
				List<String> numbered = rows(st, "SELECT Title, ROW_NUMBER() OVER (ORDER BY Priority DESC) FROM Tasks LIMIT 2"); // numbered over all rows
				assertTrue(numbered.toString(), numbered.size() == 2 && List.of("gamma,1", "beta,2", "alpha,3").containsAll(numbered));
				assertEquals(List.of("gamma", "gamma"), rows(st, "SELECT Title FROM Tasks WHERE Due = '2024-03-05 14:07:09' UNION ALL SELECT Title FROM Tasks WHERE Due IN ('2024-03-05 14:07:09')"));
			}
	}

	// an unknown column is named in the error, in the select list and in WHERE
	@Test
	public void unknownColumnsAreNamed() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				for (String sql : new String[] { "SELECT Bogus FROM Tasks", "SELECT t.Bogus FROM Tasks t", "SELECT Title FROM Tasks WHERE Bogus = 1", "SELECT Title FROM Tasks t WHERE t.Bogus = 1" }) {
					SQLException e = assertThrows(SQLException.class, () -> rows(st, sql));
					assertTrue(schema + ": " + e.getMessage(), e.getMessage().contains("Bogus"));
				}
			}
	}

	// the functions the rewriters (NOW, CURDATE, CURTIME, LENGTH, MICROSECOND, EXTRACT), dialects (CHARINDEX,
	// CONTAINS, SEARCH, ROW_NUMBER, NEGATE), ColumnTransform (UPPER, LOWER) and registrations (SUBSTRINGOF, STDEV, VAR) name, COUNT(DISTINCT), a function of NULL and CAST
	@Test
	public void functionsTheRewritersAndDialectsNameEvaluate() throws Exception {
		String today = java.time.LocalDate.now().toString();
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				assertEquals(List.of(today + "," + today + "," + today + ",true"), rows(st, "SELECT CAST(NOW() AS DATE), CURDATE(), CURRENT_DATE, CURTIME() LIKE '__:__:__' FROM Tasks WHERE ID = 1"));
				assertEquals(List.of("10,202403,14,0,5.3.24 2PM,2024-03-05,5,3"), rows(st, "SELECT DATEPART('week', Due), EXTRACT(YEAR_MONTH FROM Due), EXTRACT(HOUR FROM Due), MICROSECOND(Due), "
						+ "DATE_FORMAT(Due, '%e.%c.%y %l%p'), CAST(Due AS DATE), LENGTH(Title), OCTET_LENGTH('h\u00e9') FROM Tasks WHERE Title = 'gamma'"));
				assertEquals(List.of("beta"), rows(st, "SELECT Title FROM Tasks WHERE SUBSTRINGOF('et', Title)"));
				assertEquals(List.of("0,false,true,ALPHA", "0,true,true,BETA", "3,false,false,GAMMA"), rows(st, "SELECT CHARINDEX(Title, 'm'), CONTAINS(Title, 'ET'), SEARCH(Title, Status, 'en'), UPPER(LOWER(Title)) FROM Tasks ORDER BY Title"));
				assertEquals(List.of("2,3,6.333333333333333,2.516611478423583"), rows(st, "SELECT COUNT(DISTINCT Status), COUNT(Status), VAR(Priority), STDEV(Priority) FROM Tasks"));
				assertEquals(List.of("ann,1.0", "bob,3.0", "carl,null"), rows(st, "SELECT Name, ABS(TaskId) FROM Owners ORDER BY Name"));
				assertEquals(List.of("5,7"), rows(st, "SELECT CAST(Priority AS INTEGER), CAST(Priority * 1.5 AS INTEGER) FROM Tasks WHERE ID = 2"));
				// SharePointDialect's paging SQL and NativeSqliteDialect's NEGATE
				assertEquals(List.of("2,beta,-5.0"), rows(st, "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY Title ASC ) AS RowNum, Title, NEGATE(Priority) AS n FROM Tasks) AS RowConstrainedResult "
						+ "WHERE RowNum >= 2 AND RowNum < 3 ORDER BY RowNum"));
				assertEquals(List.of("alpha,2", "beta,1", "gamma,1"), rows(st, "SELECT Title, ROW_NUMBER() OVER (PARTITION BY Status ORDER BY Priority DESC) FROM Tasks ORDER BY Title"));
				SQLException e = assertThrows(SQLException.class, () -> rows(st, "SELECT CAST(Title AS INTEGER) FROM Tasks"));
				assertEquals("The value 'alpha' is not a valid number.", e.getMessage());
			}
	}

	// DATE_FORMAT's week specifiers (MySQL's), CAST to a length and scale, DATE and TIME values, DATABASE of the catalog, ROW_NUMBER by its alias
	@Test
	public void functionsGiveTheirSqlValues() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				assertEquals(List.of("2 5th 09 10 09 10 2024 2024,53 01 2025 52 2024,gam,2.33,-2.35,CData"), rows(st, "SELECT DATE_FORMAT(Due, '%w %D %U %u %V %v %X %x'), "
						+ "DATE_FORMAT('2024-12-30', '%u %v %x %V %X'), CAST(Title AS VARCHAR(3)), CAST(Priority / 3 AS DECIMAL(10,2)), CAST(-2.345 AS DECIMAL(10, 2)), DATABASE('CData') FROM Tasks WHERE ID = 3"));
				try (ResultSet rs = st.executeQuery("SELECT CAST(Due AS DATE), CAST(Due AS TIME), CURDATE() FROM Tasks WHERE ID = 3")) {
					assertTrue(rs.next());
					assertEquals(java.sql.Date.valueOf("2024-03-05"), rs.getObject(1));
					assertEquals(java.sql.Time.valueOf("14:07:09"), rs.getObject(2));
					assertEquals(java.sql.Date.class, rs.getObject(3).getClass());
					assertEquals(Types.TIME, rs.getMetaData().getColumnType(2));
				}
				assertEquals(List.of("1,gamma", "2,beta", "3,alpha"), rows(st, "SELECT ROW_NUMBER() OVER (ORDER BY Priority DESC) AS rn, Title FROM Tasks ORDER BY rn"));
			}
	}

	// an expression column has the type of its expression (its columns', literals' and functions'), with rows or without
	@Test
	public void expressionColumnsAreTypedWithoutRows() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				for (String id : new String[] { "3", "99" })
					try (ResultSet rs = st.executeQuery("SELECT Priority * 2, ID / 2, ID * 2, CASE WHEN ID > 1 THEN 1 ELSE 2.5 END, (SELECT COUNT(*) FROM Owners), UPPER(Title) FROM Tasks WHERE ID = " + id)) {
						int[] types = new int[6];
						for (int i = 0; i < types.length; i++)
							types[i] = rs.getMetaData().getColumnType(i + 1);
						assertArrayEquals(new int[] { Types.DOUBLE, Types.DECIMAL, Types.BIGINT, Types.DECIMAL, Types.BIGINT, Types.VARCHAR }, types);
						assertEquals(id.equals("3"), rs.next());
						if (id.equals("3"))
							assertEquals(List.of(14.0, new java.math.BigDecimal("1.5"), 6L, new java.math.BigDecimal("1"), 3L, "GAMMA"),
									List.of(rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4), rs.getObject(5), rs.getObject(6)));
					}
			}
	}
}
