package RenvaNo;

import static org.junit.Assert.*;

import org.junit.Test;

// Each statement form through QueryCommand.parse: the tree's parts, and SqlFormatter's text of it (which parses back
// to the same text); then the syntax errors, which name their line and column.
public class SqlParserTest {
	private static String sql(String text) throws Exception {
		String written = SqlFormatter.create().format(QueryCommand.parse(text).getStatement());
		assertEquals("written SQL parses back to itself", written, SqlFormatter.create().format(QueryCommand.parse(written).getStatement()));
		return written;
	}

	@Test
	public void selectWithEveryClause() throws Exception {
		QueryCommand c = QueryCommand.parse("SELECT DISTINCT l.*, Title AS t, COUNT(*) n, a + 2 * b total, CASE WHEN x > 1 THEN 'big' ELSE 'small' END size\n"
				+ "FROM Lists l WHERE ItemCount > 0 AND (Title LIKE 'A%' OR NOT ID IN (1, 2)) AND Created IS NOT NULL AND Author BETWEEN 'a' AND 'm'\n"
				+ "GROUP BY Title HAVING COUNT(ID) >= 2 ORDER BY Title DESC, ID LIMIT 10 OFFSET 20;");
		FromTable q = c.getFromTable();
		assertSame(q, c.getFeature());
		assertTrue(c.isQuery());
		assertEquals("Lists", q.getSource().getName());
		assertEquals("l", q.getSource().getAlias());
		CloneableList<NamedSchemaElement> cols = q.getColumns();
		assertEquals("l", ((IdExpression) cols.get(0)).getParent().getName());
		assertEquals("t", ((ColumnReference) cols.get(1)).getAlias());
		assertTrue(((ExpressionColumn) cols.get(2)).getArguments().get(0) instanceof IdExpression);
		assertTrue(((QueryElement) cols.get(3)).getExpression() instanceof BinaryExpression);
		assertTrue(((QueryElement) cols.get(4)).getExpression() instanceof ConditionalNode);
		assertEquals(LogicalOperator.And, ((BetweenExpression) q.getWhere()).getOperator());
		assertEquals(10, q.getMaxRecords());
		assertEquals(20, q.getSkip());
		assertEquals(SortDirection.Desc, q.getOrderBy().get(0).getDirection());
		assertEquals("SELECT DISTINCT l.*, Title AS t, COUNT(*) AS n, a + 2 * b AS total, CASE WHEN x > 1 THEN 'big' ELSE 'small' END AS size"
				+ " FROM Lists AS l WHERE ItemCount > 0 AND (Title LIKE 'A%' OR NOT ID IN (1, 2)) AND Created IS NOT NULL"
				+ " AND Author >= 'a' AND Author <= 'm' GROUP BY Title HAVING COUNT(ID) >= 2 ORDER BY Title DESC, ID LIMIT 10 OFFSET 20",
				sql(c.getQueryText()));
		assertEquals("SELECT (a - b) * -3, 'it''s' || \"my col\" FROM dbo.\"My List\" WHERE x NOT LIKE '%z' AND NOT EXISTS (SELECT 1 FROM t)",
				sql("select (a - b) * -3, 'it''s' || [my col] from [dbo].[My List] where x not like '%z' and not exists (select 1 from t)"));
	}

	@Test
	public void joinsSubqueriesAndUnions() throws Exception {
		FromTable q = QueryCommand.parse("SELECT * FROM a INNER JOIN b ON a.id = b.id LEFT OUTER JOIN c USING (id) CROSS JOIN d, e").getFromTable();
		ExpressionList<Binding> joins = q.getJoins();
		assertEquals(4, joins.size());
		assertEquals(JoinType.INNER, joins.get(0).getJoinType());
		assertEquals("b", ((ColumnReference) ((ComparisonPredicate) joins.get(0).getCondition()).getRight()).getParent().getName());
		assertEquals("id", joins.get(1).getUsing().get(0));
		assertEquals(JoinType.COMMA, joins.get(3).getJoinType());
		assertEquals("SELECT * FROM a INNER JOIN b ON a.id = b.id LEFT JOIN c USING (id) CROSS JOIN d, e", sql("SELECT * FROM a INNER JOIN b ON a.id = b.id LEFT OUTER JOIN c USING (id) CROSS JOIN d, e"));
		assertEquals("SELECT x.n FROM (SELECT n FROM t WHERE n IN (SELECT m FROM u)) AS x RIGHT JOIN (p FULL JOIN q ON p.k = q.k) ON x.n = p.k",
				sql("SELECT x.n FROM (SELECT n FROM t WHERE n IN (SELECT m FROM u)) x RIGHT JOIN (p FULL JOIN q ON p.k = q.k) ON x.n = p.k"));
		assertEquals("SELECT * FROM t PIVOT (SUM(Amount) FOR Month IN ('Jan', 'Feb')) AS p", sql("SELECT * FROM t PIVOT (SUM(Amount) FOR Month IN ([Jan], [Feb])) p"));

		QueryCommand u = QueryCommand.parse("SELECT a FROM t UNION ALL SELECT b FROM u UNION SELECT c FROM v ORDER BY 1 LIMIT 5");
		Block b = u.getCompound();
		assertEquals("UNION", b.getOperator());
		assertEquals("UNION ALL", ((Block) b.getLeft()).getOperator());
		assertEquals(5, b.getMaxRecords());
		assertEquals("SELECT a FROM t UNION ALL SELECT b FROM u UNION SELECT c FROM v ORDER BY 1 LIMIT 5", sql(u.getQueryText()));
	}

	@Test
	public void dataChangesProceduresAndParameters() throws Exception {
		QueryCommand ins = QueryCommand.parse("INSERT INTO Tasks (Title, Priority) VALUES ('a', ?), (@t, 2)");
		assertEquals("Tasks", ins.getInsert().getTableName());
		assertEquals(2, ins.getInsert().getRows().size());
		assertTrue(ins.isNonQuery());
		assertEquals(2, ins.getParameters().size());
		assertNull(((WildcardExpression) ins.getParameters().get(0)).getName());
		assertEquals("@t", ((WildcardExpression) ins.getParameters().get(1)).getName());
		assertEquals("INSERT INTO Tasks (Title, Priority) VALUES ('a', ?), (@t, 2)", sql(ins.getQueryText()));
		assertEquals("INSERT INTO Archive (Title) SELECT Title FROM Tasks WHERE Done = TRUE", sql("INSERT INTO Archive (Title) SELECT Title FROM Tasks WHERE Done = true"));
		assertNotNull(QueryCommand.parse("UPSERT INTO Tasks (ID, Title) VALUES (1, 'x')").getUpsert());

		QueryCommand up = QueryCommand.parse("UPDATE Tasks SET Title = 'b', Priority = Priority + 1 WHERE ID = 5");
		assertEquals(SqlDialect.UPDATE, up.getOperation());
		assertEquals("Priority", up.getUpdate().getElements().get(1).getName());
		assertNull(up.getDelete());
		assertEquals("UPDATE Tasks SET Title = 'b', Priority = Priority + 1 WHERE ID = 5", sql(up.getQueryText()));
		assertEquals("DELETE FROM Tasks WHERE ID = 5", sql("DELETE Tasks WHERE ID = 5"));

		QueryCommand ex = QueryCommand.parse("EXECUTE GetFields @List = 'Tasks', @Max = 10");
		assertTrue(ex.isProcedureCall());
		assertEquals("GetFields", ex.getExecute().getTableName());
		assertEquals("List", ex.getExecute().getElements().get(0).getName());
		assertEquals("EXEC GetFields @List = 'Tasks', @Max = 10", sql(ex.getQueryText()));
	}

	@Test
	public void statementsThatReadTheirOwnSyntax() throws Exception {
		assertEquals("ALTER TABLE s.Tasks ADD COLUMN Due DATETIME NOT NULL", sql("ALTER TABLE s.Tasks ADD COLUMN Due datetime NOT NULL"));
		assertEquals("ALTER TABLE Tasks ADD (a INT, b VARCHAR(10,2))", sql("ALTER TABLE Tasks ADD (a int, b varchar(10, 2))"));
		assertEquals("ALTER TABLE Tasks DROP COLUMN IF EXISTS a, b", sql("ALTER TABLE Tasks DROP COLUMN IF EXISTS a, b"));
		assertEquals("ALTER TABLE Tasks ADD PRIMARY KEY (ID)", sql("ALTER TABLE Tasks ADD PRIMARY KEY (ID)"));
		assertEquals("ALTER TABLE Tasks RENAME COLUMN a TO b", sql("ALTER TABLE Tasks RENAME COLUMN a TO b"));
		assertEquals("Sales", ((UseStatement) QueryCommand.parse("USE [Sales]").getStatement()).getDatabase());
		assertEquals("WORK", ((CommitStatement) QueryCommand.parse("COMMIT WORK").getStatement()).getToken());
		assertTrue(QueryCommand.parse("BEGIN TRANSACTION").getStatement() instanceof TransactionKeywordStatement);
		assertTrue(QueryCommand.parse("ROLLBACK").getStatement() instanceof TransactionKeywordStatement);
	}

	private static String error(String text) {
		try {
			QueryCommand.parse(text);
		} catch (Exception e) {
			assertTrue(e instanceof ChainedException);
			assertEquals(393217, ((ChainedException) e).getErrorCode());
			return e.getMessage();
		}
		fail("no error for " + text);
		return null;
	}

	@Test
	public void syntaxErrorsNameTheirPosition() {
		assertEquals("Syntax error at line 1, column 8: Unexpected 'FROM'.", error("SELECT FROM t"));
		assertEquals("Syntax error at line 2, column 21: Expected ')' but found end of statement.", error("SELECT a\nFROM t WHERE a IN (1"));
		assertTrue(error("SELECT * FROM t WHERE a = 'open").startsWith("Syntax error at line 1, column 27: Unterminated string"));
		assertTrue(error("SELECT * FROM t WHERE a").contains("A condition is expected"));
		assertTrue(error("SELECT a FROM t extra junk").contains("column 23: Unexpected 'junk'"));
		assertTrue(error("DROP TABLE t").contains("column 1: Unexpected 'DROP'"));
		assertEquals("Syntax error at line 1, column 1: The statement is empty.", error(""));
	}
}
