package RenvaNo;

import static org.junit.Assert.*;

import org.junit.Test;

// Statements parsed with QueryCommand.parse (or, for forms the grammar does not read, built as the parser builds them)
// and written back by SqlFormatter, grouped by statement form. The text written must parse to the same text again.
public class SqlFormatterTest {
	private static void check(String expected, String sql) throws Exception {
		assertEquals(expected, SqlFormatter.create().format(QueryCommand.parse(sql).getStatement()));
		assertEquals(expected, SqlFormatter.create().format(QueryCommand.parse(expected).getStatement()));
	}

	private static Node parse(String sql) throws Exception {
		return QueryCommand.parse(sql).getStatement();
	}

	private static ColumnReference col(String name) {
		return new ColumnReference(name);
	}

	private static FromTable select(String table, NamedSchemaElement... columns) {
		FromTable q = new FromTable((ExpressionParser) null);
		q.setColumns(new ExpressionList<NamedSchemaElement>(columns));
		q.setSource(Principal.parse(table).build());
		return q;
	}

	@Test
	public void selectWritesEveryClauseInOrder() throws Exception {
		check("SELECT DISTINCT l.*, Title AS t, COUNT(*) AS n, a + 1 AS total FROM Lists AS l WHERE l.ItemCount > 0"
				+ " GROUP BY Title HAVING COUNT(ID) >= 2 ORDER BY Title DESC, ID NULLS LAST LIMIT 10 OFFSET 20",
				"select distinct l.*, Title t, COUNT(*) as n, a+1 total from Lists l where l.ItemCount>0 group by Title having COUNT(ID)>=2 order by Title desc, ID asc nulls last limit 10 offset 20");
		InsertStatement q = (InsertStatement) parse("SELECT * FROM t LIMIT 10 OFFSET 20");
		assertEquals(10, q.getMaxRecords());
		assertEquals(20, q.getSkip());
		check("SELECT 1, -2, 1.50, TRUE, NULL, 'it''s'", "SELECT 1, -2, 1.50, true, null, 'it''s'");
	}

	@Test
	public void joinsChainAndDerivedTablesAreParenthesized() throws Exception {
		check("SELECT * FROM a INNER JOIN b AS x ON a.id = x.aid LEFT JOIN c USING (k) CROSS JOIN (SELECT id FROM u) AS d, e",
				"select * from a inner join b x on a.id = x.aid left join c using (k) cross join (select id from u) as d, e");
		check("SELECT * FROM (a INNER JOIN b ON a.x = b.x) AS n", "SELECT * FROM (a JOIN b ON a.x = b.x) n");
		check("SELECT * FROM t PIVOT (SUM(v) FOR k IN ('a', 'b')) AS p", "SELECT * FROM t PIVOT (SUM(v) FOR k IN ('a', 'b')) p");
		// the builder rebuilds a chain from its joins
		Principal from = ((FromTable) parse("SELECT * FROM a JOIN b ON a.id = b.id LEFT JOIN c ON c.id = b.id")).getSource();
		assertEquals(SqlFormatter.create().formatTableName(from), "a");
		FromTable rebuilt = select("a");
		rebuilt.setSource(Principal.toBuilder(Principal.named("a").build()).joins(from.getJoins()).build());
		assertEquals("SELECT * FROM a INNER JOIN b ON a.id = b.id LEFT JOIN c ON c.id = b.id", SqlFormatter.create().format(rebuilt));
	}

	@Test
	public void predicatesKeepTheirGroupingAndOperators() throws Exception {
		check("SELECT * FROM t WHERE (x = 1 OR x IS NULL) AND NOT (x IN (2, 'b') OR x NOT LIKE 'a%') AND x IS NOT NULL",
				"SELECT * FROM t WHERE (x = 1 OR x IS NULL) AND NOT (x IN (2, 'b') OR x NOT LIKE 'a%') AND x IS NOT NULL");
		// BETWEEN is kept as the range it stands for
		check("SELECT * FROM t WHERE y >= 1 AND y <= 5 OR NOT (y >= 7 AND y <= 9)", "SELECT * FROM t WHERE y BETWEEN 1 AND 5 OR y NOT BETWEEN 7 AND 9");
		check("SELECT * FROM t WHERE EXISTS (SELECT 1 FROM u) AND NOT z IN (SELECT id FROM v)", "SELECT * FROM t WHERE EXISTS (SELECT 1 FROM u) AND z NOT IN (SELECT id FROM v)");
		check("SELECT (SELECT MAX(b) FROM u) AS m FROM t", "SELECT (SELECT MAX(b) FROM u) m FROM t");
		assertEquals("a > ALL (SELECT b FROM w)", SqlFormatter.create().format(new ComparisonPredicate(col("a"), FilterOperator.BIGGER, "ALL", new ParenExpression(select("w", col("b"))))));
	}

	@Test
	public void expressionsKeepPrecedenceAndParameters() throws Exception {
		check("SELECT (a + b) * 2 - (a - b), 'x' || a FROM t WHERE c = ? AND d = @p", "SELECT (a+b)*2-(a-b), 'x'||a FROM t WHERE c = ? AND d = @p");
		check("SELECT CASE WHEN a = 1 THEN 'one' ELSE 'other' END, CASE WHEN b = 2 THEN 'two' END FROM t",
				"SELECT CASE WHEN a = 1 THEN 'one' ELSE 'other' END, CASE b WHEN 2 THEN 'two' END FROM t");
		check("SELECT \"a b\".\"c d\" FROM \"My Site\".dbo.d", "SELECT [a b].[c d] FROM [My Site].dbo.[d]");
		// a column resolver quotes every name and gives the parameter placeholder
		SqlFormatter f = SqlFormatter.create();
		f.setColumnResolver(new ColumnNameResolver("[", "]", ":{0}"));
		assertEquals("SELECT [t].[a]] b] FROM [t] WHERE [x] = :p1", f.format(parse("SELECT t.[a]] b] FROM t WHERE x = @p1")));
		// a window is written after its function
		assertEquals("ROW_NUMBER() OVER (PARTITION BY a ORDER BY b DESC ROWS UNBOUNDED PRECEDING)", SqlFormatter.create().format(new ExpressionColumn("ROW_NUMBER", "r",
				new ExpressionList<Expression>(), false, new RowSetHolder(new Expression[] { col("a") }, new OrderByItem[] { new OrderByItem(col("b"), SortDirection.Desc) },
						new OrderBy("ROWS UNBOUNDED PRECEDING")))));
	}

	@Test
	public void setOperationsParenthesizeTheirLimitedSides() throws Exception {
		check("SELECT id FROM a UNION ALL (SELECT id FROM b LIMIT 5) EXCEPT (SELECT id FROM c UNION SELECT id FROM d) ORDER BY id",
				"SELECT id FROM a UNION ALL (SELECT id FROM b LIMIT 5) EXCEPT (SELECT id FROM c UNION SELECT id FROM d) ORDER BY id");
		assertEquals("id", ((Block) parse("SELECT id FROM a UNION SELECT x FROM b")).getColumns().get(0).getName());
	}

	@Test
	public void dataChangesWriteTheirTargetsAndValues() throws Exception {
		check("INSERT INTO Tasks (Title, \"Due Date\") VALUES ('a', ?), ('b', NULL)", "INSERT INTO Tasks (Title, [Due Date]) VALUES ('a', ?), ('b', NULL)");
		check("INSERT INTO Tasks (Title) SELECT Title FROM Old WHERE x = 1", "INSERT INTO Tasks (Title) SELECT Title FROM Old WHERE x = 1");
		check("UPSERT INTO Tasks (ID, Title) VALUES (1, 'x')", "UPSERT INTO Tasks (ID, Title) VALUES (1, 'x')");
		check("UPDATE Tasks SET Title = 'x', N = N + 1 WHERE ID = @id", "update Tasks set Title='x', N=N+1 where ID=@id");
		assertEquals("SELECT * FROM Tasks WHERE ID = @id", SqlFormatter.create().format(((UpdateStatement) parse("UPDATE Tasks SET N = 1 WHERE ID = @id")).getSourceQuery()));
		check("DELETE FROM dbo.Tasks WHERE ID IN (1, 2)", "delete from dbo.Tasks where ID in (1,2)");
		MergeStatement merge = new MergeStatement(null);
		merge.setTarget(Principal.named("Tasks").alias("A").build());
		merge.setSource(select("Tasks#Temp", col("ID")));
		merge.setCondition(new ComparisonPredicate(new ColumnReference(Principal.named("A").build(), "ID"), FilterOperator.EQUAL, new ColumnReference(Principal.named("B").build(), "ID")));
		merge.getActions().add(new MergeDeleteOperation());
		assertEquals("MERGE INTO Tasks AS A USING (SELECT ID FROM Tasks#Temp) ON A.ID = B.ID WHEN MATCHED THEN DELETE", SqlFormatter.create().format(merge));
	}

	@Test
	public void executeWritesNamedAndPositionalParameters() throws Exception {
		check("EXEC DownloadDocument @File = 'a.txt', @Overwrite = FALSE", "EXECUTE DownloadDocument @File = 'a.txt', @Overwrite = false");
		check("EXEC GetValidTerms 3, 'x'", "EXEC GetValidTerms 3, 'x'");
	}

	@Test
	public void alterTableWritesEachAction() throws Exception {
		check("ALTER TABLE Tasks ADD COLUMN Notes VARCHAR(255) NOT NULL", "ALTER TABLE Tasks ADD COLUMN Notes VARCHAR(255) NOT NULL");
		check("ALTER TABLE Tasks DROP COLUMN Notes", "ALTER TABLE Tasks DROP COLUMN Notes");
		check("ALTER TABLE Tasks RENAME COLUMN Notes TO Remarks", "ALTER TABLE Tasks RENAME COLUMN Notes TO Remarks");
		check("ALTER TABLE Tasks RENAME TO \"Old Tasks\"", "ALTER TABLE Tasks RENAME TO [Old Tasks]");
		check("ALTER TABLE Tasks ADD CONSTRAINT pk PRIMARY KEY (ID)", "ALTER TABLE Tasks ADD CONSTRAINT pk PRIMARY KEY (ID)");
		check("ALTER TABLE Tasks DROP CONSTRAINT pk", "ALTER TABLE Tasks DROP CONSTRAINT pk");
		check("ALTER TABLE Tasks ADD FOREIGN KEY (ListId) REFERENCES Lists (ID)", "ALTER TABLE Tasks ADD FOREIGN KEY (ListId) REFERENCES Lists (ID)");
	}

	@Test
	public void sessionStatementsAreWrittenByTheirKeyword() throws Exception {
		check("USE db1", "use db1");
		check("COMMIT", "commit");
		check("BEGIN", "begin");
		check("ROLLBACK", "rollback");
		check("LOADFOLDER INTO t WITH (Projection = 'a AS b')", "LOADFOLDER INTO t WITH (Projection = 'a AS b')");
	}

	@Test
	public void loadFolderProjectionIsWrittenAsAColumnList() throws Exception {
		LoadFolderStatement load = new LoadFolderStatement((ExpressionParser) null);
		load.setProjectionList(new ExpressionList<NamedSchemaElement>(new ColumnNode("Name", "n"), new ColumnNode("Size", "s")));
		assertEquals("Name AS n, Size AS s", ((LiteralExpression) load.getProjections().get(0).getValue()).getText());
	}

	@Test
	public void unknownNodesAreRefused() {
		try {
			SqlFormatter.create().format(new Expression() {
				public Object clone() {
					return this;
				}
			});
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Cannot write"));
		}
	}
}
