package RenvaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// The normalizer framework: NormalizationPipeline over parsed statements (DEFAULT options, aliases, * against a table's columns),
// the passes written on it (RIGHT JOIN, semi/anti joins, derived tables, expression rewrites), and how QueryNormalizer
// reads metadata from a connection and reports errors. The statements are written back with SqlFormatter.
public class NormalizerTest {
	private static ColumnDefinition column(String name) {
		return new ColumnDefinition(0, name, name, "", "VARCHAR", 100, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, (List<String>) null);
	}

	private static ColumnDefinition[] columns(String table) {
		return table.equalsIgnoreCase("Tasks") ? new ColumnDefinition[] { column("ID"), column("Title"), column("Status") }
				: table.equalsIgnoreCase("Users") ? new ColumnDefinition[] { column("ID"), column("Name") } : new ColumnDefinition[0];
	}

	private static final MetadataProvider METADATA = new MetadataProvider() {
		public ColumnDefinition[] getColumns(String catalog, String schema, String table) {
			return columns(table);
		}

		public TableInfo[] getTables(String catalog, String schema, String table) {
			return new TableInfo[] { new TableInfo("CData", "SharePoint", table, "TABLE") };
		}

		public TableInfo[] getViews(String catalog, String schema, String table) {
			return new TableInfo[0];
		}

		public TablePrivilegeInfo[] getFunctions(String catalog, String schema, String table) {
			return new TablePrivilegeInfo[0];
		}

		public String getCatalog() {
			return null;
		}

		public String getSchema() {
			return null;
		}
	};

	private static String normalize(NormalizationOptions options, String sql) throws Exception {
		List<Exception> errors = new ArrayList<Exception>();
		Node statement = QueryCommand.parse(sql).getStatement();
		new NormalizationPipeline(options, null, METADATA, errors).normalize(statement);
		assertEquals("[]", errors.toString());
		return SqlFormatter.getInstance().format(statement);
	}

	private static NormalizationOptions only(NormalizationType type) {
		return new OptionsBuilder().withOption(type, true).build();
	}

	@Test
	public void defaultOptionsNormalizeAParsedStatement() throws Exception {
		assertEquals("SELECT t.ID, t.Title, t.Status, u.ID, u.Name FROM Users AS u LEFT JOIN Tasks AS t ON t.ID = u.ID WHERE t.Status IN ('A', 'B')",
				normalize(NormalizationOptions.DEFAULT, "SELECT * FROM Tasks t RIGHT JOIN Users u ON t.ID = u.ID WHERE t.Status = 'A' OR t.Status = 'B'"));
	}

	@Test
	public void selectListAliasesAreResolvedInTheLaterClauses() throws Exception {
		assertEquals("SELECT Title AS T, COUNT(*) AS n FROM Tasks GROUP BY Title HAVING COUNT(*) > 1 ORDER BY Title",
				normalize(NormalizationOptions.DEFAULT, "SELECT Title AS T, COUNT(*) AS n FROM Tasks GROUP BY T HAVING n > 1 ORDER BY T"));
	}

	@Test
	public void groupByColumnsAreReplacedOnlyByTheSelectAliasOfTheSameTable() throws Exception {
		String qualified = "SELECT Title AS T, COUNT(*) AS n FROM Tasks AS x GROUP BY x.Title";
		assertEquals(qualified, normalize(only(NormalizationType.ReplaceByAliasInGroupBy), qualified));
		assertEquals("SELECT t.Title AS T, COUNT(*) AS n FROM Tasks AS t INNER JOIN Users AS u ON t.ID = u.ID GROUP BY T, u.Title",
				normalize(only(NormalizationType.ReplaceByAliasInGroupBy), "SELECT t.Title AS T, COUNT(*) AS n FROM Tasks t JOIN Users u ON t.ID = u.ID GROUP BY t.Title, u.Title"));
	}

	@Test
	public void starIsExpandedAgainstTheTableColumns() throws Exception {
		assertEquals("SELECT ID, Title, Status FROM Tasks", normalize(NormalizationOptions.DEFAULT, "SELECT * FROM Tasks"));
		assertEquals("SELECT x.ID, x.Title, x.Status FROM (SELECT ID, Title, Status FROM Tasks) AS x",
				normalize(NormalizationOptions.DEFAULT, "SELECT x.* FROM (SELECT * FROM Tasks) x"));
	}

	@Test
	public void rightJoinAfterJoinsLeftJoinsThemNested() throws Exception {
		assertEquals("SELECT a.x FROM C AS c LEFT JOIN (A AS a INNER JOIN B AS b ON a.id = b.id) ON c.id = b.id",
				normalize(only(NormalizationType.RightJoin), "SELECT a.x FROM A a JOIN B b ON a.id = b.id RIGHT JOIN C c ON c.id = b.id"));
	}

	@Test
	public void inAndExistsSubqueriesBecomeSemiAndAntiJoins() throws Exception {
		assertEquals("SELECT a.x FROM A AS a LEFT SEMI JOIN (SELECT b.x FROM B AS b) AS SEMIJOIN_1 ON a.x = SEMIJOIN_1.x"
				+ " LEFT ANTI JOIN (SELECT c.z FROM C AS c) AS SEMIJOIN_2 ON a.z = SEMIJOIN_2.z WHERE a.y = 1",
				normalize(only(NormalizationType.SemiAntiJoinIN), "SELECT a.x FROM A a WHERE a.x IN (SELECT b.x FROM B b) AND a.y = 1 AND NOT a.z IN (SELECT c.z FROM C c)"));
		// a subquery of more than one column stays
		String twoColumns = "SELECT a.x FROM A AS a WHERE a.x IN (SELECT b.x, b.y FROM B AS b)";
		assertEquals(twoColumns, normalize(only(NormalizationType.SemiAntiJoinIN), twoColumns));
	}

	@Test
	public void plainDerivedTableIsMergedIntoItsQuery() throws Exception {
		NormalizationOptions merge = only(NormalizationType.TableExprWithQuery);
		assertEquals("SELECT t.a, t.b + 1 AS c FROM T AS t WHERE t.a > 1 AND t.b + 1 < 5 ORDER BY t.a",
				normalize(merge, "SELECT x.a, x.c FROM (SELECT t.a, t.b + 1 AS c FROM T t WHERE t.a > 1) x WHERE x.c < 5 ORDER BY x.a"));
		String grouped = "SELECT x.n FROM (SELECT COUNT(*) AS n FROM T) AS x";
		assertEquals(grouped, normalize(merge, grouped));
	}

	@Test
	public void expressionRewritesReachEveryClause() throws Exception {
		assertEquals("SELECT a FROM T WHERE a NOT IN (1, 2) AND b IN (3)",
				normalize(only(NormalizationType.ReplaceCaseWithNotIn), "SELECT a FROM T WHERE CASE WHEN a IN (1, 2) THEN 1 ELSE 0 END = 0 AND CASE WHEN b IN (3) THEN 'y' ELSE 'n' END = 'y'"));
		assertEquals("SELECT Tasks.ID FROM CData.SharePoint.Tasks WHERE Tasks.ID IN (SELECT Users.ID FROM Users)",
				normalize(only(NormalizationType.RemoveCatalogColumnQualifier), "SELECT CData.SharePoint.Tasks.ID FROM CData.SharePoint.Tasks WHERE CData.SharePoint.Tasks.ID IN (SELECT SharePoint.Users.ID FROM Users)"));
		String functions = "SELECT NOW(), EXTRACT('HOUR_MINUTE', d) AS hm FROM T WHERE CURDATE() > d";
		assertEquals("SELECT CURRENT_TIMESTAMP(), DATEPART('HOUR', d) * 100 + DATEPART('MINUTE', d) AS hm FROM T WHERE CURRENT_DATE() > d",
				normalize(only(NormalizationType.FunctionSubstitute), functions));
		assertEquals("SELECT NOW(), DATEPART('HOUR', d) * 100 + DATEPART('MINUTE', d) AS hm FROM T WHERE CURDATE() > d",
				normalize(only(NormalizationType.CoreFunctionSubstitute), functions));
	}

	@Test
	public void normalizerReadsTheConnectionsMetadataAndReportsFatalErrors() throws Exception {
		ListInfo[][] lists = { { new ListInfo("Tasks", "Tasks", "100"), new ListInfo("Users", "Users", "100") } };
		SharePointContext connection = (SharePointContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { SharePointContext.class },
				(proxy, method, args) -> method.getName().equals("getLists") ? lists[0] : method.getName().equals("getColumns") ? columns((String) args[2]) : null);
		NormalizationOptions options = new OptionsBuilder().withOption(NormalizationType.ResolveObjectNames, true).withOption(NormalizationType.AnnotateTableName, true).build();
		QueryNormalizer normalizer = new QueryNormalizer();
		Node statement = normalizer.normalize(options, QueryCommand.parse("SELECT Name, Title FROM Tasks t JOIN Users u ON t.ID = u.ID").getStatement(), connection);
		assertNull(normalizer.getError());
		assertEquals("SELECT u.Name, t.Title FROM Tasks AS t INNER JOIN Users AS u ON t.ID = u.ID", SqlFormatter.getInstance().format(statement));

		lists[0] = new ListInfo[] { new ListInfo("Tasks", "Tasks", "100"), new ListInfo("Tasks", "Tasks (old)", "100") };
		normalizer = new QueryNormalizer();
		normalizer.normalize(options, QueryCommand.parse("SELECT Title FROM Tasks").getStatement(), connection);
		assertEquals("Table 'Tasks' is ambiguous.", normalizer.getError().getMessage());
		assertEquals("Fatal error on normalization", ErrorFactory.getCode((ProtocolException) normalizer.getError()));
	}
}
