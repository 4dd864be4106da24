package RenvaNo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.Test;

// The function library through the driver (FROM-less SELECTs): each function's value, its own error for a bad argument,
// custom functions; then compiled expressions (ColumnTransform's and OffsetZeroFilter's evaluation) over a row.
public class SqlFunctionsTest {
	// the first row of sql through the driver
	private static Object[] select(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://127.0.0.1/site"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			assertTrue(rs.next());
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			return row;
		}
	}

	private static String error(String sql) {
		try {
			select(sql);
		} catch (SQLException e) {
			return e.getMessage();
		}
		fail("no error: " + sql);
		return null;
	}

	@Test
	public void eachFunctionGivesItsValueInAFromLessSelect() throws Exception {
		assertArrayEquals(new Object[] { 2L, new java.math.BigDecimal("2.35"), 1.0, "R163", new java.math.BigDecimal("3"), "22", "<span style=\"color:red\">x</span>", "**ab", "**ab*", "a.b", "c", null,
				System.getProperty("java.version") },
				select("SELECT ABS(-2), ROUND(2.345, 2), COS(0), SOUNDEX('Robert'), CEILING(2.1), REGEXMATCH('a1b22', '[0-9]+', 1),"
						+ " SPAN('x', 'color:red'), PAD('ab', -4, '*'), CENTER('ab', 5, '*'), SUBSTRING_INDEX('a.b.c', '.', 2),"
						+ " SUBSTRING_INDEX('a.b.c', '.', -1), DATABASE('other'), JAVAINFO('version')"));
		assertEquals("P236", select("SELECT SOUNDEX('Pfister')")[0]); // F codes as the P before it
		// DATABASE names a catalog of the session; the list formatters: the most frequent value, the position of a value
		FunctionLibrary session = new FunctionLibrary(() -> new CatalogInfo[] { new CatalogInfo("SharePoint") });
		assertEquals("SharePoint", session.evaluate("database", new Object[] { "sharepoint" }, null));
		assertEquals("3", new ModeFunction().evaluate(new String[] { "3", "1", "3" }, new String[0]));
		assertEquals("2", new IndexOfFunction().apply(new String[] { "a", "b" }, new String[] { "b" }));
	}

	// the error names the function
	@Test
	public void badArgumentsGiveTheFunctionsOwnErrors() {
		assertEquals("ABS: The value 'x' is not a valid number.", error("SELECT ABS('x')"));
		assertEquals("ROUND: You must set at least two parameters.", error("SELECT ROUND(1)"));
		assertEquals("ROUND: The value 'a' is not a valid integer.", error("SELECT ROUND(1.5, 'a')"));
		assertEquals("SUBSTRING_INDEX function doesn't support the length of delimiter greater than 1.", error("SELECT SUBSTRING_INDEX('a', '--', 1)"));
		assertEquals("You must set at least one parameter.", error("SELECT PAD('x')"));
		assertEquals("The function SUBSTRING_INDEX takes 3 argument(s).", error("SELECT SUBSTRING_INDEX('a')"));
		assertEquals("The function NOSUCH is not supported.", error("SELECT NOSUCH(1)"));
	}

	@Test
	public void customFunctionsAreEvaluatedWithTheirArguments() throws Exception {
		cdata.jdbc.sharepoint.SharePointConnection.registerFunction(new SqlFunction(null, "TWICE", Types.VARCHAR, 1, 1) {
			public Object evaluate(QueryExecutionContext context, Object[] args) {
				return "" + args[0] + args[0];
			}
		});
		assertEquals("abab", select("SELECT TWICE('ab')")[0]);
		// as ColumnTransform compiles a function name: custom ones are evaluated over the column value, built-in ones are not
		CompiledExpression custom = ExpressionCompiler.DEFAULT.compile(new ExpressionColumn("twice", new CloneableList<Expression>()));
		assertFalse(custom.isBuiltIn());
		assertEquals("xx", custom.evaluate(null, new Object[] { "x" }));
		assertTrue(ExpressionCompiler.DEFAULT.compile(new ExpressionColumn("UPPER", new CloneableList<Expression>())).isBuiltIn());
	}

	@Test
	public void compiledExpressionsEvaluateOverARowWithThreeValuedLogic() throws Exception {
		final Hashtable<String, Object> row = new Hashtable<String, Object>();
		row.put("Title", "alpha");
		row.put("n", -3);
		QueryExecutionContext ctx = new ExpressionEvaluators.SessionEvaluator(ExpressionCompiler.BUILT_IN) {
			public Object resolveValue(String column) {
				return row.get(column);
			}
		};
		CloneableList<NamedSchemaElement> items = QueryCommand.parse("SELECT ABS(n) > 2 AND Title LIKE 'AL%', n IN (1, 2), NOT Title = 'beta',"
				+ " Missing = 1 AND n < 0, Missing = 1 OR n < 0, Missing IS NOT NULL, Title || '!', (n + 5) * 2").getFromTable().getColumns();
		Object[] values = new Object[items.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ExpressionCompiler.DEFAULT.compile(items.get(i)).evaluate(ctx, null);
		assertArrayEquals(new Object[] { true, false, true, null, true, false, "alpha!", 4L }, values);
	}
}
