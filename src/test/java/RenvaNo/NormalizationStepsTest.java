package RenvaNo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// The normalization steps NormalizationPipeline runs: each rule shown on a parsed statement written back with SqlFormatter.
// Tables: t (id: key, a, b, h: hidden), u (id: key, c); the columns of other tables are unknown.
public class NormalizationStepsTest {
	private static ColumnDefinition column(String name, boolean key, boolean hidden) {
		return new ColumnDefinition(0, name, name, "", "VARCHAR", 100, 0, 0, 0, false, key, hidden, true, true, false, false, null, null, (java.util.Hashtable) null);
	}

	private static final MetadataProvider METADATA = new MetadataProvider() {
		public ColumnDefinition[] getColumns(String catalog, String schema, String table) throws Exception {
			if (table.equals("broken")) {
				throw new IllegalStateException("no columns for broken");
			}
			return table.equals("t") ? new ColumnDefinition[] { column("id", true, false), column("a", false, false), column("b", false, false), column("h", false, true) }
					: table.equals("u") ? new ColumnDefinition[] { column("id", true, false), column("c", false, false) } : null;
		}

		public TableInfo[] getTables(String catalog, String schema, String table) {
			return new TableInfo[0];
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

	private static String normalize(String sql, List<Exception> errors, NormalizationType... steps) throws Exception {
		OptionsBuilder options = new OptionsBuilder();
		for (NormalizationType step : steps) {
			options.withOption(step, true);
		}
		Node statement = QueryCommand.parse(sql).getStatement();
		new NormalizationPipeline(options.build(), null, METADATA, errors).normalize(statement);
		return SqlFormatter.getInstance().format(statement);
	}

	private static String normalize(String sql, NormalizationType... steps) throws Exception {
		List<Exception> errors = new ArrayList<Exception>();
		String result = normalize(sql, errors, steps);
		assertEquals("[]", errors.toString());
		return result;
	}

	@Test
	public void implicitJoinsAreMadeExplicit() throws Exception {
		assertEquals("SELECT t.a, u.c FROM t INNER JOIN u ON t.id = u.id CROSS JOIN v WHERE t.a = 1",
				normalize("SELECT t.a, u.c FROM t, u, v WHERE t.id = u.id AND t.a = 1", NormalizationType.ImplicitCommaJoin));
		assertEquals("SELECT * FROM t INNER JOIN u", normalize("SELECT * FROM t, u", NormalizationType.ImplicitInnerJoin));
		assertEquals("SELECT * FROM t CROSS JOIN u WHERE t.id = u.id", normalize("SELECT * FROM t, u WHERE t.id = u.id", NormalizationType.ImplicitCrossJoin));
	}

	@Test
	public void joinsAreRearranged() throws Exception {
		assertEquals("SELECT * FROM t INNER JOIN u ON t.id = u.id INNER JOIN v ON v.id = t.id",
				normalize("SELECT * FROM (t JOIN u ON t.id = u.id) JOIN v ON v.id = t.id", NormalizationType.NestedJoin));
		assertEquals("SELECT * FROM q CROSS JOIN u INNER JOIN v ON u.a = v.a AND q.a = u.a",
				normalize("SELECT * FROM q JOIN (u JOIN v ON u.a = v.a) ON q.a = u.a", NormalizationType.NestedJoin));
		String outer = "SELECT * FROM q LEFT JOIN (u INNER JOIN v ON u.a = v.a) ON q.a = u.a";
		assertEquals(outer, normalize(outer, NormalizationType.NestedJoin));
		// filters of one table leave the ON of inner joins, not of outer ones
		assertEquals("SELECT * FROM t INNER JOIN u ON t.id = u.id LEFT JOIN v ON v.b = t.a AND v.b = 2 WHERE u.c = 1",
				normalize("SELECT * FROM t JOIN u ON t.id = u.id AND u.c = 1 LEFT JOIN v ON v.b = t.a AND v.b = 2", NormalizationType.CriteriaInJoin));
		assertEquals("SELECT * FROM t INNER JOIN u ON t.id = u.id CROSS JOIN v WHERE t.a < u.c AND t.a > v.b",
				normalize("SELECT * FROM t JOIN u ON t.id = u.id AND t.a < u.c JOIN v ON t.a > v.b", NormalizationType.EquiInnerJoin));
		assertEquals("SELECT a FROM t LEFT SEMI JOIN u ON u.id = t.id LEFT ANTI JOIN v ON v.b = t.a WHERE a = 1",
				normalize("SELECT a FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = t.id) AND NOT EXISTS (SELECT 1 FROM v WHERE v.b = t.a) AND a = 1",
						NormalizationType.SemiAntiJoinEXISTS));
		assertEquals("SELECT * FROM (SELECT t.a, u.c FROM t LEFT JOIN u ON t.id = u.id WHERE t.a > 1 UNION ALL"
				+ " SELECT t.a, u.c FROM t RIGHT JOIN u ON t.id = u.id WHERE t.a > 1 AND t.id IS NULL) AS FULLJOIN ORDER BY a LIMIT 5",
				normalize("SELECT t.a, u.c FROM t FULL JOIN u ON t.id = u.id WHERE t.a > 1 ORDER BY t.a LIMIT 5", NormalizationType.FullOuterJoin));
	}

	@Test
	public void orChainsOnOneColumnBecomeIn() throws Exception {
		assertEquals("SELECT a FROM t WHERE a IN (1, 3) OR b = 2", normalize("SELECT a FROM t WHERE a = 1 OR b = 2 OR a = 3",
				NormalizationType.ReplaceOrLogicalOperatorWithInClause));
		// IN lists on the column are merged; both queries of a UNION are normalized
		assertEquals("SELECT a FROM t WHERE a IN (1, 2, 3, 4) UNION SELECT c FROM u WHERE c IN ('x', 'y')",
				normalize("SELECT a FROM t WHERE a IN (1, 2) OR (a = 3 OR a = 4) UNION SELECT c FROM u WHERE c = 'x' OR c = 'y'",
						NormalizationType.ReplaceOrLogicalOperatorWithInClause));
	}

	@Test
	public void constantAndContradictoryCriteriaAreReduced() throws Exception {
		for (String never : new String[] { "a = 1 AND b = 2 AND a = 3", "a > 5 AND a < 3", "a >= 3 AND a < 3", "a IS NULL AND a = 1", "a = 4 AND a IN (1, 2)" }) {
			assertEquals("SELECT a FROM t WHERE 1 = 0", normalize("SELECT a FROM t WHERE " + never, NormalizationType.ContradictoryCriteria));
		}
		assertEquals("SELECT a FROM t WHERE b = 1", normalize("SELECT a FROM t WHERE a = 'x' AND a = 'y' OR b = 1", NormalizationType.ContradictoryCriteria));
		// text that differs only in case may be equal
		String cased = "SELECT a FROM t WHERE a = 'x' AND a <> 'X' AND a >= 3 AND a <= 3";
		assertEquals(cased, normalize(cased, NormalizationType.ContradictoryCriteria));

		assertEquals("SELECT a FROM t WHERE a > 2", normalize("SELECT a FROM t WHERE 1 = 1 AND a > 2", NormalizationType.MinimizeCriteria));
		assertEquals("SELECT a FROM t", normalize("SELECT a FROM t WHERE a > 2 OR 'x' = 'x'", NormalizationType.MinimizeCriteria));
		assertEquals("SELECT a FROM t WHERE 1 = 0", normalize("SELECT a FROM t WHERE a > 2 AND NOT 1 = 1", NormalizationType.MinimizeCriteria));

		assertEquals("SELECT a FROM t WHERE a > 5 AND b = 2 OR a = 3", normalize("SELECT a FROM t WHERE a > 1 AND a > 5 AND b = 2 AND b = 2 OR a = 3 AND a < 10",
				NormalizationType.CombineCriteria));

		// a key column is never null, unless an outer join adds rows
		assertEquals("SELECT a FROM t WHERE a = 1", normalize("SELECT a FROM t WHERE id IS NOT NULL AND a = 1", NormalizationType.MinimizeIsnullKeyColumn));
		assertEquals("SELECT a FROM t WHERE 1 = 0", normalize("SELECT a FROM t WHERE t.id IS NULL", NormalizationType.MinimizeIsnullKeyColumn));
		String antiJoin = "SELECT a FROM t LEFT JOIN u ON t.id = u.id WHERE u.id IS NULL";
		assertEquals(antiJoin, normalize(antiJoin, NormalizationType.MinimizeIsnullKeyColumn));
	}

	@Test
	public void conditionsAreWrittenInOneForm() throws Exception {
		assertEquals("SELECT a FROM t WHERE a <> 1 AND b <= 2 AND (a < 1 OR a > 2) AND a LIKE 'x%' AND b NOT IN (1, 2) AND NOT EXISTS (SELECT 1 FROM u)"
				+ " AND a <= ANY (SELECT c FROM u)",
				normalize("SELECT a FROM t WHERE NOT (a = 1 OR b > 2) AND NOT a BETWEEN 1 AND 2 AND NOT NOT a LIKE 'x%' AND NOT b IN (1, 2)"
						+ " AND NOT EXISTS (SELECT 1 FROM u) AND NOT a > ALL (SELECT c FROM u)", NormalizationType.CriteriaWithNot));
		assertEquals("SELECT a FROM t WHERE a > 5 AND b = ?", normalize("SELECT a FROM t WHERE 5 < a AND ? = b", NormalizationType.Criteria));
		assertEquals("SELECT a FROM t WHERE (a <> b OR a IS NULL AND b IS NOT NULL OR a IS NOT NULL AND b IS NULL) AND (a = b OR a IS NULL AND b IS NULL)",
				normalize("SELECT a FROM t WHERE a IS DISTINCT FROM b AND a IS NOT DISTINCT FROM b", NormalizationType.DistinctFrom));
		assertEquals("SELECT a FROM t WHERE a IS NOT DISTINCT FROM b", normalize("SELECT a FROM t WHERE a = b OR a IS NULL AND b IS NULL", NormalizationType.TableauOperator));
		assertEquals("SELECT a FROM t WHERE a = 'x' AND b <> 'y' AND a LIKE 'x%'",
				normalize("SELECT a FROM t WHERE a LIKE 'x' AND b NOT LIKE 'y' AND a LIKE 'x%'", NormalizationType.TransformLikeToEquals));
		assertEquals("SELECT a FROM t WHERE a > (SELECT MAX(c) FROM u) AND b IN (SELECT c FROM u) AND a < (SELECT MAX(c) FROM u) AND NOT b IN (SELECT c FROM u)",
				normalize("SELECT a FROM t WHERE a > ALL (SELECT c FROM u) AND b = ANY (SELECT c FROM u) AND a < ANY (SELECT c FROM u) AND b <> ALL (SELECT c FROM u)",
						NormalizationType.ComparisonQuantifier));
		assertEquals("SELECT a FROM t WHERE a IN (SELECT MAX(c) FROM u)", normalize("SELECT a FROM t WHERE a = (SELECT MAX(c) FROM u)", NormalizationType.CriteriaWithSubQuery));
	}

	@Test
	public void selectListsAreExpandedComputedAndNamed() throws Exception {
		// hidden columns stay out; a table whose columns are unknown keeps its star
		assertEquals("SELECT t.id, t.a, t.b, u.c, x.* FROM t INNER JOIN u ON t.id = u.id, x",
				normalize("SELECT t.*, u.c, x.* FROM t JOIN u ON t.id = u.id, x", NormalizationType.ExpandAsterisk));
		assertEquals("SELECT a * 2 AS x, a * 2 + 1 AS y, a * 2 AS x FROM t", normalize("SELECT a * 2 AS x, x + 1 AS y, x FROM t", NormalizationType.ReplaceAliasInProjection));
		assertEquals("SELECT a, b AS a1, t.a AS a2 FROM t", normalize("SELECT a, b AS a, t.a FROM t", NormalizationType.FixUniqueAlias));
		assertEquals("SELECT 3 AS \"1 + 2\", 'x', a FROM t", normalize("SELECT 1 + 2, 'x', a FROM t", NormalizationType.ConstantColumn));
		assertEquals("SELECT 7, a FROM t WHERE a > 2.5", normalize("SELECT 2 * 3 + 1, a FROM t WHERE a > 10 / 4", NormalizationType.OperationExpression));
		// an IN list is no concatenation
		assertEquals("SELECT a || b || 'c' FROM t WHERE a IN ('x' || 'y', 'z')",
				normalize("SELECT a || (b || 'c') FROM t WHERE a IN ('x' || 'y', 'z')", NormalizationType.ConcatFlatten));
	}

	@Test
	public void groupingSortingAndSourcesAreRewritten() throws Exception {
		assertEquals("SELECT a, t.b FROM t GROUP BY a, t.b", normalize("SELECT DISTINCT a, t.b FROM t", NormalizationType.Distinct));
		assertEquals("SELECT id, a FROM t", normalize("SELECT DISTINCT id, a FROM t", NormalizationType.RemoveDistinctIfColumnUnique));
		assertEquals("SELECT DISTINCT a FROM t", normalize("SELECT DISTINCT a FROM t", NormalizationType.RemoveDistinctIfColumnUnique));
		assertEquals("SELECT a, b, COUNT(*) FROM t GROUP BY a, b", normalize("SELECT a, b, COUNT(*) FROM t GROUP BY 1, 'k', b", NormalizationType.ConstantInGroupBy));
		assertEquals("SELECT DISTINCT 'x' FROM t", normalize("SELECT 'x' FROM t GROUP BY 'x'", NormalizationType.EmptyGroupBy));
		assertEquals("SELECT COUNT(a) AS n FROM (SELECT DISTINCT a FROM t WHERE b = 1) AS t",
				normalize("SELECT COUNT(DISTINCT a) AS n FROM t WHERE b = 1", NormalizationType.Count_Distinct));
		assertEquals("SELECT b, t.Expr0 / t.Expr1 AS r FROM (SELECT SUM(a) AS Expr0, COUNT(*) AS Expr1, b FROM t GROUP BY b) AS t ORDER BY t.Expr0",
				normalize("SELECT b, SUM(a) / COUNT(*) AS r FROM t GROUP BY b ORDER BY SUM(a)", NormalizationType.WrapSubExpr));
		assertEquals("SELECT a, b AS x FROM t ORDER BY x DESC, a", normalize("SELECT a, b AS x FROM t ORDER BY 'x' DESC, 'zz', a", NormalizationType.StrExprOrderBy));
		assertEquals("SELECT 1 FROM NO_TABLE_QUERY_TABLE", normalize("SELECT 1", NormalizationType.DummyTable));
		assertEquals("SELECT * FROM (SELECT a FROM t) AS t1, (SELECT c FROM u) AS u INNER JOIN t ON 1 = 1",
				normalize("SELECT * FROM (SELECT a FROM t), (SELECT c FROM u) JOIN t ON 1 = 1", NormalizationType.AppendNestedQueryTableName));
	}

	@Test
	public void firstCommitVisitorsRunUnderTheirStepNames() throws Exception {
		assertEquals("SELECT x.a FROM (SELECT a FROM t) AS ANONYMOUSALIAS__x", normalize("SELECT x.a FROM (SELECT a FROM t) x", NormalizationType.AnonymousAlias));
		assertEquals("SELECT a, 1 + 2 AS Column0, UPPER(a) AS Column1 FROM t", normalize("SELECT a, 1 + 2, UPPER(a) FROM t", NormalizationType.FormulaAlias));
		assertEquals("SELECT t.a FROM t INNER JOIN u ON t.id = u.id WHERE t.id = 5 AND u.id = 5",
				normalize("SELECT t.a FROM t JOIN u ON t.id = u.id WHERE t.id = 5", NormalizationType.PropagateJoinCriteria));
		assertEquals("SELECT a FROM t LIMIT 3", normalize("SELECT a FROM t LIMIT 3 OFFSET 0", NormalizationType.OffsetNormalizer));
		// tables without an alias are named by their table name
		assertEquals("SELECT t.a, u.c FROM t INNER JOIN u ON t.id = u.id WHERE t.b = 1",
				normalize("SELECT a, c FROM t JOIN u ON t.id = u.id WHERE b = 1", NormalizationType.AnnotateTableName));
		String bound = "SELECT t.a, u.c FROM t INNER JOIN u ON t.id = u.id";
		assertEquals(bound, normalize(bound, NormalizationType.ResolveTableAlias));
		assertEquals("SELECT a + 1 AS x FROM t GROUP BY x ORDER BY x", normalize("SELECT a + 1 AS x FROM t GROUP BY a + 1 ORDER BY a + 1",
				NormalizationType.ReplaceByAliasInGroupBy, NormalizationType.ReplaceByAliasInOrderBy));
	}

	@Test
	public void aFailingStepIsReportedAndLeavesTheStatement() throws Exception {
		List<Exception> errors = new ArrayList<Exception>();
		assertEquals("SELECT * FROM broken WHERE a IN (1, 2)",
				normalize("SELECT * FROM broken WHERE a = 1 OR a = 2", errors, NormalizationType.ExpandAsterisk, NormalizationType.ReplaceOrLogicalOperatorWithInClause));
		assertEquals(Arrays.asList("no columns for broken"), Arrays.asList(errors.get(0).getMessage()));
	}
}
