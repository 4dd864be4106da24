package RenvaNo;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

// The local operators (ExecutionPlan) over the rows of an in-memory data source, by rule: joins, groups and aggregates, DISTINCT /
// ordering / paging, conditions and subqueries, set operations, their errors; then the SQLite cache: tables written and merged by
// SharePointDatabase and read back by CacheQueryTask, and the SQLite dialect's ALTER TABLE.
public class QueryExecutionTest {
	private static ColumnDefinition[] columns(String... names) {
		ColumnDefinition[] c = new ColumnDefinition[names.length];
		for (int i = 0; i < c.length; i++)
			c[i] = new ColumnDefinition(names[i], i == 1 ? Types.VARCHAR : Types.BIGINT, 10);
		return c;
	}

	private static final MemoryConnection SOURCE = new MemoryConnection(null);
	static {
		SOURCE.addTable("emp", columns("id", "name", "dept", "sal"), Arrays.asList(new Object[][] { { 1L, "ann", 10L, 100L }, { 2L, "bob", 10L, 200L },
				{ 3L, "cid", 20L, 50L }, { 4L, "dan", null, 70L }, { 5L, "Eve", 20L, null } }));
		SOURCE.addTable("dept", columns("id", "dname"), Arrays.asList(new Object[][] { { 10L, "dev" }, { 20L, "ops" }, { 30L, "hr" } }));
	}

	private static List<List<Object>> rows(String sql) throws Exception {
		return rows(sql, 0);
	}

	private static List<List<Object>> rows(String sql, int maxRows) throws Exception {
		MemoryTable t = (MemoryTable) SOURCE.execute(new ExecutionPlan(new ResultHolder(QueryCommand.parse(sql), maxRows)), null, 0);
		List<List<Object>> list = new ArrayList<List<Object>>();
		while (t.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 0; i < t.getColumnCount(); i++)
				row.add(t.getObject(i));
			list.add(row);
		}
		return list;
	}

	private static List<List<Object>> list(Object[]... rows) {
		List<List<Object>> list = new ArrayList<List<Object>>();
		for (Object[] r : rows)
			list.add(Arrays.asList(r));
		return list;
	}

	private static String error(String sql) throws Exception {
		try {
			rows(sql);
		} catch (ServiceException e) {
			return e.getMessage();
		}
		fail("no error: " + sql);
		return null;
	}

	@Test
	public void joinsKeepMatchingRowsAndPadUnmatchedOnes() throws Exception {
		assertEquals(list(new Object[] { "ann", "dev" }, new Object[] { "bob", "dev" }, new Object[] { "cid", "ops" }, new Object[] { "Eve", "ops" }),
				rows("SELECT e.name, d.dname FROM emp e JOIN dept d ON e.dept = d.id ORDER BY e.id"));
		assertEquals(list(new Object[] { "dan", null }), rows("SELECT e.name, d.dname FROM emp e LEFT JOIN dept d ON e.dept = d.id WHERE d.id IS NULL"));
		assertEquals(list(new Object[] { null, "hr" }), rows("SELECT e.name, d.dname FROM emp e RIGHT JOIN dept d ON e.dept = d.id WHERE e.id IS NULL"));
		assertEquals(list(new Object[] { 4L, null }, new Object[] { null, 30L }),
				rows("SELECT e.id, d.id FROM emp e FULL JOIN dept d ON e.dept = d.id WHERE e.id IS NULL OR d.id IS NULL"));
		assertEquals(list(new Object[] { 15L }), rows("SELECT COUNT(*) FROM emp, dept"));
		assertEquals(list(new Object[] { "bob", "dev" }), rows("SELECT x.n, d.dname FROM (SELECT name n, dept FROM emp WHERE sal > 150) x JOIN dept d ON d.id = x.dept"));
	}

	@Test
	public void groupsAggregateTheirRowsAndSkipNulls() throws Exception {
		assertEquals(list(new Object[] { "dev", 2L, 300L, new java.math.BigDecimal(150), "ann", 200L }, new Object[] { "ops", 2L, 50L, new java.math.BigDecimal(50), "cid", 50L }),
				rows("SELECT d.dname, COUNT(*), SUM(e.sal), AVG(e.sal), MIN(e.name), MAX(e.sal) FROM emp e JOIN dept d ON e.dept = d.id GROUP BY d.dname ORDER BY 1"));
		assertEquals(list(new Object[] { 10L, 2L }), rows("SELECT dept, COUNT(sal) n FROM emp GROUP BY dept HAVING SUM(sal) > 100"));
		assertEquals("a whole-table aggregate of no rows is one row", list(new Object[] { 0L, null }), rows("SELECT COUNT(*), SUM(sal) FROM emp WHERE id > 9"));
		assertEquals("text compares without case", list(new Object[] { 1L }, new Object[] { 1L }), rows("SELECT COUNT(*) FROM emp WHERE name IN ('EVE', 'Bob') GROUP BY name"));
	}

	@Test
	public void distinctOrderingAndPaging() throws Exception {
		assertEquals("DISTINCT keeps one NULL; DESC puts NULLs last", list(new Object[] { 20L }, new Object[] { 10L }, new Object[] { null }),
				rows("SELECT DISTINCT dept FROM emp ORDER BY dept DESC"));
		assertEquals(list(new Object[] { null }, new Object[] { 100L }), rows("SELECT sal * 2 AS x FROM emp ORDER BY x LIMIT 2"));
		assertEquals(list(new Object[] { "bob" }, new Object[] { "cid" }), rows("SELECT name FROM emp ORDER BY id LIMIT 2 OFFSET 1"));
		assertEquals(list(new Object[] { "ops" }, new Object[] { "hr" }), rows("SELECT dname FROM dept ORDER BY 1 DESC", 2));
		assertEquals("ordered by a column not selected", list(new Object[] { "bob" }, new Object[] { "ann" }), rows("SELECT name FROM emp WHERE dept = 10 ORDER BY sal DESC"));
	}

	@Test
	public void conditionsAreThreeValuedAndSubqueriesSeeTheOuterRow() throws Exception {
		assertEquals(list(new Object[] { 3L }), rows("SELECT COUNT(*) FROM emp WHERE dept <> 20 OR dept = 20 AND sal IS NULL"));
		assertEquals("NOT IN a list holding NULL is never true", list(), rows("SELECT name FROM emp WHERE dept NOT IN (10, NULL)"));
		assertEquals(list(new Object[] { "cid" }, new Object[] { "Eve" }), rows("SELECT name FROM emp WHERE dept IN (SELECT id FROM dept WHERE dname LIKE 'O%')"));
		assertEquals("\\ takes a LIKE wildcard as it is", list(new Object[] { "hr" }), rows("SELECT dname FROM dept WHERE 'a_c' LIKE 'a\\_c' AND 'abc' NOT LIKE 'a\\_c' AND dname LIKE 'H_'"));
		assertEquals(list(new Object[] { "dan" }), rows("SELECT name FROM emp e WHERE NOT EXISTS (SELECT 1 FROM dept d WHERE d.id = e.dept)"));
		assertEquals(list(new Object[] { "ann", "dev", "low" }, new Object[] { "dan", null, "high" }),
				rows("SELECT name, (SELECT dname FROM dept WHERE id = emp.dept), CASE WHEN sal > 60 AND sal < 100 THEN 'high' ELSE 'low' END FROM emp WHERE sal BETWEEN 60 AND 100"));
	}

	@Test
	public void setOperationsCombineRows() throws Exception {
		assertEquals(list(new Object[] { null }, new Object[] { 10L }, new Object[] { 20L }, new Object[] { 30L }), rows("SELECT dept FROM emp UNION SELECT id FROM dept ORDER BY 1"));
		assertEquals(list(new Object[] { 8L }), rows("SELECT COUNT(*) FROM (SELECT id FROM emp UNION ALL SELECT id FROM dept) u"));
		assertEquals(list(new Object[] { 30L }), rows("SELECT id FROM dept EXCEPT SELECT dept FROM emp"));
		assertEquals(list(new Object[] { 10L }, new Object[] { 20L }), rows("SELECT id FROM dept INTERSECT SELECT dept FROM emp ORDER BY 1"));
	}

	@Test
	public void errorsNameWhatIsWrong() throws Exception {
		assertEquals("The column nosuch was not found.", error("SELECT nosuch FROM emp"));
		assertEquals("The table nosuch was not found.", error("SELECT * FROM nosuch"));
		assertEquals("Division by zero.", error("SELECT sal / 0 FROM emp"));
		assertEquals("The ORDER BY position 3 is not in the select list.", error("SELECT id FROM emp ORDER BY 3"));
		assertEquals("The queries of UNION return 1 and 2 columns.", error("SELECT id FROM emp UNION SELECT id, name FROM emp"));
		assertEquals("The DELETE statement cannot be evaluated locally: only queries can.", error("DELETE FROM emp"));
	}

	@Test
	public void theDriverConnectionRunsQueriesWithTheEngine() throws Exception {
		ClientConnection c = new ClientConnection("SharePoint", new Hashtable<String, String>(), new AttributeMap());
		MemoryTable t = (MemoryTable) c.execute(QueryCommand.parse("SELECT 1 + 2 AS three, 'a' || 'b' FROM DUAL").getStatement());
		assertEquals("three", t.getColumns()[0].getTypeName());
		assertEquals(list(new Object[] { 3L, "ab" }), list(t.getRows().toArray(new Object[0][])));
		try {
			c.execute(QueryCommand.parse("SELECT * FROM Tasks").getStatement());
			fail();
		} catch (ServiceException e) {
			assertEquals("The site URL is required.", e.getMessage());
		}
	}

	@Test
	public void cacheTablesAreWrittenMergedAndReadInSqlite() throws Exception {
		File file = File.createTempFile("cache", ".db");
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("cacheconnection", "jdbc:sqlite:" + file.getPath());
		SharePointDatabase db = new SharePointDatabase(new ClientConnection("SharePoint", props, new AttributeMap()));
		try {
			ColumnInfo[] cols = { new ColumnDefinition(-1, "", "", "", "", "ID", null, Types.INTEGER, 10, 0, 0, false, true, false, true, true, false, false, null, null, null),
					new ColumnDefinition("Title", Types.VARCHAR, 100) };
			Principal tasks = Principal.named("Tasks").build();
			TableMerger.createTable(db, tasks, cols, null, null, null);
			insert(db, "Tasks", 1, "old");
			insert(db, "Tasks", 3, "kept");
			Principal temp = db.createTempTable(tasks, Principal.named("Tasks(new)").build(), true, null);
			assertEquals("Tasks_new_", temp.getName());
			insert(db, db.quoteTableName(temp), 1, "one");
			insert(db, db.quoteTableName(temp), 2, "two");
			db.mergeTempTable(temp, tasks, new ColumnTypeOptions(1, ColumnTypeOptions.ALTER_TYPES));
			assertEquals("the temp table is dropped", 0, db.getColumns(null, null, temp.getName(), null).length);

			CacheQueryTask task = new CacheQueryTask();
			task.setConnectionProvider(db);
			task.setTrackModes(true);
			QueryCommand query = QueryCommand.parse("SELECT ID, Title FROM Tasks WHERE ID >= ? ORDER BY ID");
			((WildcardExpression) query.getParameters().get(0)).setValue(new TypedValue(DataType.NUMBER, "2"));
			task.setCommand(query);
			task.initialize();
			RowReader r = task.execute();
			assertEquals(Arrays.asList("CACHECACHE"), task.getModeNames());
			List<String> read = new ArrayList<String>();
			while (r.next())
				read.add(r.getObject(0) + "=" + r.getObject(1));
			assertEquals(Arrays.asList("2=two", "3=kept"), read);
			assertEquals("1=one", read(db, "SELECT ID, Title FROM Tasks WHERE ID = 1"));

			TableAlteration add = (TableAlteration) new QueryCommand("ALTER TABLE Tasks ADD Due INTEGER", new NativeSqliteDialect(), null).getStatement();
			db.executeStatement(new ResultHolder(new SqlStatement("ALTER TABLE Tasks" + new NativeSqliteDialect().getColumnActionSql(add.getDefinition()), null, SqlDialect.UNKNOWN), 0), null, 0);
			assertEquals(3, db.getColumns(null, null, "Tasks", null).length);
			try {
				new QueryCommand("ALTER TABLE Tasks DROP COLUMN Due", new NativeSqliteDialect(), null);
				fail();
			} catch (ServiceException e) {
				assertEquals("The Sqlite does not support drop column action.", e.getMessage());
			}
		} finally {
			db.close();
			file.delete();
		}
	}

	@Test
	public void theSqlServerCacheDialectPagesWithRowNumberAndRewritesConditions() throws Exception {
		SharePointDialect d = new SharePointDialect();
		assertEquals("SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY [a] ASC ) AS RowNum, [a] FROM t) AS RowConstrainedResult WHERE RowNum >= 11 AND RowNum < 16 ORDER BY RowNum",
				d.buildQuery(QueryCommand.parse("SELECT a FROM t ORDER BY a LIMIT 5 OFFSET 10")));
		assertEquals("SELECT [a] FROM [t] WHERE CHARINDEX([a], 'x') > 0 AND [b] = 1", d.buildQuery(QueryCommand.parse("SELECT a FROM t WHERE CHARINDEX('x', a) > 0 AND b = TRUE")));
		try {
			d.buildQuery(QueryCommand.parse("SELECT a FROM t LIMIT 5 OFFSET 10"));
			fail("paging needs an order");
		} catch (ServiceException e) {
			assertEquals("Error 403.", e.getMessage());
		}
	}

	@Test
	public void theSqlServerCacheDialectMergesByKeyAndStoresValuesItsWay() throws Exception {
		SharePointDialect d = new SharePointDialect();
		assertEquals("MERGE T AS A USING T#tmp AS B ON (A.[ID]=B.[ID]) WHEN MATCHED THEN UPDATE SET A.[Title]=B.[Title] WHEN NOT MATCHED THEN INSERT ([ID],[Title]) VALUES (B.[ID],B.[Title]);",
				d.buildMergeSql("T", "T#tmp", Arrays.asList("ID", "Title"), new int[] { 0 }));
		assertEquals("[a]]b]", d.quoteIdentifier("a]b"));
		assertEquals(1, d.convertValue(true, Types.BOOLEAN));
		try {
			d.convertValue(java.sql.Timestamp.valueOf("1700-01-01 00:00:00"), Types.TIMESTAMP);
			fail("before 1753");
		} catch (ValueRangeException e) {
		}
	}

	private static void insert(BaseDatabase db, String table, int id, String title) throws Exception {
		ExpressionList<Expression> values = new ExpressionList<Expression>(new LiteralExpression(DataType.NUMBER, "" + id), new LiteralExpression(DataType.STRING, title));
		db.executeStatement(new ResultHolder(new SqlStatement("INSERT INTO " + table + " (ID, Title) VALUES (?, ?)", null, SqlDialect.UNKNOWN), 0), values, 0);
	}

	private static String read(SharePointDatabase db, String sql) throws Exception {
		RowReader r = new CacheReader(db).read(sql, null);
		assertTrue(r.next());
		return r.getObject(0) + "=" + r.getObject(1);
	}
}
